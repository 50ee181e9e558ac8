/*
 * Typed keys for annotation property storage. The constructor is private, so the only instances
 * are those created in the companion. PropertyKey does not override equals, so keys compare by
 * identity, and the type parameter records which value type belongs to each key. cast turns a
 * stored Any back into that type.
 */
package com.pspdfkit.framework

import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.configuration.annotations.AnnotationAggregationStrategy
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import java.util.EnumSet

/**
 * Key used to get and set values in [AnnotationProperties].
 */
internal class PropertyKey<T> private constructor() {

    /**
     * This cast is unchecked because T is erased at runtime. A value of the wrong type passes here
     * and only fails with a ClassCastException where the caller first uses it as T.
     */
    @Suppress("UNCHECKED_CAST")
    fun cast(obj: Any): T {
        return obj as T
    }

    companion object {
        @JvmField val annotationProperties: PropertyKey<EnumSet<AnnotationProperty>> = PropertyKey<EnumSet<AnnotationProperty>>()
        @JvmField val borderEnabled: PropertyKey<Boolean> = PropertyKey<Boolean>()
        @JvmField val fillEnabled: PropertyKey<Boolean> = PropertyKey<Boolean>()
        @JvmField val colorIndex: PropertyKey<Int> = PropertyKey<Int>()
        @JvmField val colorList: PropertyKey<List<Int>> = PropertyKey<List<Int>>()
        @JvmField val widthIndex: PropertyKey<Int> = PropertyKey<Int>()
        @JvmField val widthList: PropertyKey<List<Int>> = PropertyKey<List<Int>>()
        @JvmField val opacityIndex: PropertyKey<Int> = PropertyKey<Int>()
        @JvmField val opacityList: PropertyKey<List<Int>> = PropertyKey<List<Int>>()
        @JvmField val snapEnabled: PropertyKey<Boolean> = PropertyKey<Boolean>()
        @JvmField val fontScale: PropertyKey<Float> = PropertyKey<Float>()
        @JvmField val lineWidth: PropertyKey<Float> = PropertyKey<Float>()
        @JvmField val marginTop: PropertyKey<Float> = PropertyKey<Float>()
        @JvmField val marginBottom: PropertyKey<Float> = PropertyKey<Float>()
        @JvmField val marginLeft: PropertyKey<Float> = PropertyKey<Float>()
        @JvmField val marginRight: PropertyKey<Float> = PropertyKey<Float>()
        @JvmField val rotation: PropertyKey<Float> = PropertyKey<Float>()
        @JvmField val scale: PropertyKey<Float> = PropertyKey<Float>()
        @JvmField val opacity: PropertyKey<Float> = PropertyKey<Float>()
        @JvmField val lockedFlag: PropertyKey<Boolean> = PropertyKey<Boolean>()
        @JvmField val aggregationStrategy: PropertyKey<AnnotationAggregationStrategy> = PropertyKey<AnnotationAggregationStrategy>()
        @JvmField val borderStylePreset: PropertyKey<BorderStylePreset> = PropertyKey<BorderStylePreset>()
        @JvmField val borderStylePresets: PropertyKey<List<BorderStylePreset>> = PropertyKey<List<BorderStylePreset>>()
        /**
         * The Pair type comes from androidx.core.util, not kotlin.Pair. A value stored under this
         * key must be that class, or it fails when cast on use.
         */
        @JvmField val lineEndTypes: PropertyKey<Pair<LineEndType, LineEndType>> = PropertyKey<Pair<LineEndType, LineEndType>>()
        @JvmField val lineEndTypeList: PropertyKey<List<LineEndType>> = PropertyKey<List<LineEndType>>()
        @JvmField val font: PropertyKey<Font> = PropertyKey<Font>()
        @JvmField val fontList: PropertyKey<List<Font>> = PropertyKey<List<Font>>()
        @JvmField val stampPickerItems: PropertyKey<List<StampPickerItem>> = PropertyKey<List<StampPickerItem>>()

        @JvmField val visibleFlag: PropertyKey<Boolean> = PropertyKey<Boolean>()
        @JvmField val textValue: PropertyKey<String> = PropertyKey<String>()
        @JvmField val labelValue: PropertyKey<String> = PropertyKey<String>()
        @JvmField val labelList: PropertyKey<List<String>> = PropertyKey<List<String>>()
        /**
         * These keys share the Int type with colorIndex, widthIndex and opacityIndex, but each is
         * its own instance. A value put under one key is therefore never read back through
         * another.
         */
        @JvmField val minIndex: PropertyKey<Int> = PropertyKey<Int>()
        @JvmField val maxIndex: PropertyKey<Int> = PropertyKey<Int>()
        @JvmField val hiddenFlag: PropertyKey<Boolean> = PropertyKey<Boolean>()
        @JvmField val readOnlyFlag: PropertyKey<Boolean> = PropertyKey<Boolean>()

    }
}

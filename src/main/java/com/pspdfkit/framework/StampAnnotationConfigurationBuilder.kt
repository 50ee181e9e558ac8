/*
 * Builds stamp annotation configurations by writing into the shared property map. At build time,
 * if no stamp picker items were set, it fills in default items loaded from the context.
 */
package com.pspdfkit.framework

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration
import com.pspdfkit.annotations.stamps.StampPickerItem

/**
 * Implementation of [StampAnnotationConfiguration.Builder].
 */
internal class StampAnnotationConfigurationBuilder(context: Context) : AnnotationConfigurationBuilderBase<StampAnnotationConfiguration.Builder>(AnnotationProperty.ANNOTATION_NOTE), StampAnnotationConfiguration.Builder {

    private val context: Context = context

    override fun setAvailableStampPickerItems(stampPickerItems: List<StampPickerItem>): StampAnnotationConfiguration.Builder {
        // The list is copied into a new ArrayList, so later additions or removals on the caller's
        // list do not change the stored value.
        getProperties().put(PropertyKey.stampPickerItems, ArrayList(stampPickerItems))
        return this
    }

    override fun build(): StampAnnotationConfiguration {
        if (getProperties().get(PropertyKey.stampPickerItems) == null) {
            getProperties().put(PropertyKey.stampPickerItems, StampPickerItem.getDefaultStampPickerItems(context))
        }
        return StampAnnotationConfigurationImpl(getProperties())
    }
}

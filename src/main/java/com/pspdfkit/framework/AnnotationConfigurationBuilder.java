package com.pspdfkit.framework;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.Collections;
import java.util.List;

/**
 * Base of the builders for drawing tools: the tool's default colour is offered first, and the
 * chosen list entries are checked before the configuration is built.
 */
public abstract class AnnotationConfigurationBuilder<T> extends AnnotationConfigurationBuilderBase<T> {
    @NonNull protected final Context context;
    @NonNull protected final AnnotationTool annotationTool;

    protected AnnotationConfigurationBuilder(@NonNull Context context, @NonNull AnnotationTool annotationTool,
                                             @NonNull AnnotationProperty... supportedProperties) {
        super(supportedProperties);
        this.context = context;
        this.annotationTool = annotationTool;
        getProperties().put(PropertyKey.colorList, Collections.singletonList(AnnotationUtils.getDefaultColor(context, annotationTool)));
        getProperties().put(PropertyKey.colorIndex, 0);
    }

    /**
     * Throws IllegalStateException when a chosen index (colour, width, opacity) lies outside its
     * list, or when the minimum index is above the maximum.
     */
    protected void validateProperties() {
        checkIndex(PropertyKey.colorIndex, getProperties().get(PropertyKey.colorList), "color");
        checkIndex(PropertyKey.widthIndex, getProperties().get(PropertyKey.widthList), "width");
        checkIndex(PropertyKey.opacityIndex, getProperties().get(PropertyKey.opacityList), "opacity");
        Integer min = getProperties().get(PropertyKey.minIndex);
        Integer max = getProperties().get(PropertyKey.maxIndex);
        if (min != null && max != null && min > max) {
            throw new IllegalStateException("Minimum " + min + " is above maximum " + max);
        }
    }

    private void checkIndex(@NonNull PropertyKey<Integer> indexKey, @Nullable List<Integer> list, @NonNull String name) {
        Integer index = getProperties().get(indexKey);
        if (index == null) return;
        int size = list == null ? 0 : list.size();
        if (index < 0 || index >= size) {
            throw new IllegalStateException("The " + name + " index " + index + " is outside the " + size + " available values");
        }
    }
}

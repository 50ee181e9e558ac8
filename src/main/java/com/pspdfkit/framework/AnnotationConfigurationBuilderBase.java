package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.configuration.AnnotationProperty;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * Base of the tool configuration builders: collects the property values, starting with the
 * properties the tool supports. T is the builder interface the subclass implements.
 */
public abstract class AnnotationConfigurationBuilderBase<T> {
    @NonNull private final AnnotationProperties properties = new AnnotationProperties();

    protected AnnotationConfigurationBuilderBase(@NonNull AnnotationProperty... supportedProperties) {
        EnumSet<AnnotationProperty> supported = EnumSet.noneOf(AnnotationProperty.class);
        supported.addAll(Arrays.asList(supportedProperties));
        properties.put(PropertyKey.annotationProperties, supported);
    }

    @NonNull
    public AnnotationProperties getProperties() {
        return properties;
    }
}

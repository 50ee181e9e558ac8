package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.configuration.AnnotationProperty;

import java.util.EnumSet;

/**
 * A built annotation tool configuration: read-only access to its properties.
 */
public abstract class AnnotationConfigurationBase {
    @NonNull private final AnnotationProperties properties;

    protected AnnotationConfigurationBase(@NonNull AnnotationProperties properties) {
        this.properties = properties;
    }

    @NonNull
    public AnnotationProperties getProperties() {
        return properties;
    }

    /** The properties the tool lets the user edit. */
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        EnumSet<AnnotationProperty> supported = properties.get(PropertyKey.annotationProperties);
        return supported == null ? EnumSet.noneOf(AnnotationProperty.class) : EnumSet.copyOf(supported);
    }
}

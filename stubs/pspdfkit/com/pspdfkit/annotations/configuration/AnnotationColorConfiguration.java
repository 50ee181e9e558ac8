// Stand-in for the PDF SDK's AnnotationColorConfiguration.
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import java.util.EnumSet;
import java.util.List;

public interface AnnotationColorConfiguration {
    @NonNull
    List<Integer> getAvailableColors();

    int getDefaultColor();

    @NonNull
    EnumSet<AnnotationProperty> getSupportedProperties();
}

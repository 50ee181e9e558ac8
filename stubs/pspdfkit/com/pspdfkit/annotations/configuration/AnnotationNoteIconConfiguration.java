// Stand-in for the PDF SDK's AnnotationNoteIconConfiguration.
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import java.util.EnumSet;
import java.util.List;

public interface AnnotationNoteIconConfiguration {
    @NonNull
    List<String> getAvailableIconNames();

    @NonNull
    EnumSet<AnnotationProperty> getSupportedProperties();
}

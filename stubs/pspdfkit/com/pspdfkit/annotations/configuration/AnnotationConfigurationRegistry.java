// Stand-in for the PDF SDK's AnnotationConfigurationRegistry: configurations per tool and variant.
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public interface AnnotationConfigurationRegistry {
    @Nullable
    <T> T get(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, @NonNull Class<T> type);
}

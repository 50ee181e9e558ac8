// Stand-in for the PDF SDK's AnnotationPreferencesManager (remembered creator and tool defaults).
package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public interface AnnotationPreferencesManager {
    @Nullable
    String getAnnotationCreator();

    void setColor(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, int color);

    void setNoteAnnotationIcon(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, @NonNull String iconName);
}

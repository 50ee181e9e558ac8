package com.pspdfkit.framework.views.document;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Enters and exits annotation modes.
 */
public interface AnnotationModeController {

    /**
     * Exits the currently active mode.
     */
    void exitCurrentlyActiveMode();

    /**
     * Puts the view into annotation creation mode with the given tool and variant.
     */
    void enterAnnotationCreationMode(@NonNull AnnotationTool tool,
            @NonNull AnnotationToolVariant variant);
}

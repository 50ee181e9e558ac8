// Stand-in for the PDF SDK's AnnotationCreationController (what the viewer offers while an annotation tool is active).
package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.NonNull;

public interface AnnotationCreationController {
    @NonNull
    AnnotationTool getActiveAnnotationTool();

    @NonNull
    AnnotationToolVariant getActiveAnnotationToolVariant();
}

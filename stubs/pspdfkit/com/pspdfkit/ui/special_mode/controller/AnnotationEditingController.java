// Stand-in for the PDF SDK's AnnotationEditingController (what the viewer offers while an annotation is being edited).
package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

public interface AnnotationEditingController {
    @Nullable
    Annotation getCurrentlySelectedAnnotation();
}

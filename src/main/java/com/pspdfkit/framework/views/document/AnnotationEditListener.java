/*
 * Requests showing the editor for an annotation, optionally in preview mode.
 */
package com.pspdfkit.framework.views.document;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

public interface AnnotationEditListener {

    void showEditor(@NonNull Annotation annotation, boolean previewMode);
}

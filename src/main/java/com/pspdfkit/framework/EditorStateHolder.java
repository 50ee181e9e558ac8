/*
 * Holds one edit target as a page index, an annotation UUID and a preview flag:
 * setEditedAnnotation records all three from an annotation, clearEditedAnnotation resets them, and
 * the getters read them back.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/**
 * Which annotation an annotation editor is open for, kept so the editor can be shown again after
 * its screen was recreated.
 */
public class EditorStateHolder {
    /**
     * -1 stands for no page, the same value clearEditedAnnotation restores.
     */
    private int editedPageIndex = -1;
    @Nullable private String editedAnnotationUuid;
    private boolean previewMode;

    public void setEditedAnnotation(@NonNull Annotation annotation, boolean previewMode) {
        this.editedPageIndex = annotation.getPageIndex();
        this.editedAnnotationUuid = annotation.getUuid();
        this.previewMode = previewMode;
    }

    public void clearEditedAnnotation() {
        this.editedPageIndex = -1;
        this.editedAnnotationUuid = null;
        this.previewMode = false;
    }

    /**
     * Both parts must hold, so a recorded UUID with a negative page index (say -1) still counts as
     * no edited annotation.
     */
    public boolean hasEditedAnnotation() {
        return editedAnnotationUuid != null && editedPageIndex >= 0;
    }

    public int getEditedPageIndex() {
        return editedPageIndex;
    }

    @Nullable
    public String getEditedAnnotationUuid() {
        return editedAnnotationUuid;
    }

    public boolean isPreviewMode() {
        return previewMode;
    }
}

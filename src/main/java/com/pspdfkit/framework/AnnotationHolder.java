package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.utils.PageRect;

/**
 * Holds an annotation together with its page rectangle.
 */
public class AnnotationHolder {
    /**
     * The annotation.
     */
    @NonNull protected final Annotation annotation;
    /**
     * The bounding rectangle of this annotation in page coordinates.
     */
    @NonNull protected final PageRect pageRect;

    public AnnotationHolder(@NonNull Annotation annotation) {
        this.annotation = annotation;
        // The rectangle is built once from the bounding box here, and this class never rebuilds
        // it.
        this.pageRect = new PageRect(annotation.getBoundingBox());
    }

    /**
     * Updates the screen rectangle of this holder with the given transformation matrix.
     */
    public void updateScreenRect(Matrix transformationMatrix) {
        // Call this again after every change of the transformation matrix, or the screen rectangle
        // stays at the old mapping.
        pageRect.updateScreenRect(transformationMatrix);
    }

    /**
     * The bounding rectangle of this holder.
     */
    public PageRect getPageRect() {
        return pageRect;
    }

    /**
     * The annotation being held.
     */
    @NonNull
    public Annotation getAnnotation() {
        return annotation;
    }

    /**
     * Draws nothing by default; subclasses that render must override it.
     */
    public void draw(Context context, Canvas canvas) {
        // NOP.
    }

    /**
     * By default a holder allows no editing, rotating, moving or resizing; subclasses opt in by
     * overriding these flags.
     */
    public boolean isEditable() {
        return false;
    }

    public boolean isRotatable() {
        return false;
    }

    public boolean isMovable() {
        return false;
    }

    public boolean isResizable() {
        return false;
    }
}

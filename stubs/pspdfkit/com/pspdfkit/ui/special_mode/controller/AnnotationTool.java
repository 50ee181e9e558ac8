// Stand-in for the PDF SDK's AnnotationTool (keep the order: AnnotationUtils.getToolAndVariant takes the first tool of a type).
package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;

public enum AnnotationTool {
    NONE(AnnotationType.NONE),
    HIGHLIGHT(AnnotationType.HIGHLIGHT),
    STRIKEOUT(AnnotationType.STRIKEOUT),
    UNDERLINE(AnnotationType.UNDERLINE),
    SQUIGGLY(AnnotationType.SQUIGGLY),
    FREETEXT(AnnotationType.FREETEXT),
    FREETEXT_CALLOUT(AnnotationType.FREETEXT),
    INK(AnnotationType.INK),
    MAGIC_INK(AnnotationType.INK),
    SIGNATURE(AnnotationType.NONE),
    NOTE(AnnotationType.NOTE),
    LINE(AnnotationType.LINE),
    SQUARE(AnnotationType.SQUARE),
    CIRCLE(AnnotationType.CIRCLE),
    POLYGON(AnnotationType.POLYGON),
    POLYLINE(AnnotationType.POLYLINE),
    STAMP(AnnotationType.STAMP),
    IMAGE(AnnotationType.STAMP),
    CAMERA(AnnotationType.STAMP),
    SOUND(AnnotationType.SOUND),
    ERASER(AnnotationType.NONE),
    REDACTION(AnnotationType.REDACT);

    private final AnnotationType annotationType;

    AnnotationTool(AnnotationType annotationType) {
        this.annotationType = annotationType;
    }

    /** The type of annotation this tool creates (NONE for tools that create none). */
    @NonNull
    public AnnotationType toAnnotationType() {
        return annotationType;
    }
}

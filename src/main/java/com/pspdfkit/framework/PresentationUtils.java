package com.pspdfkit.framework;

import java.util.List;

/**
 * Values the annotation pickers present by default.
 */
public final class PresentationUtils {
    /** The colours offered by annotation colour pickers: the general annotation palette. */
    public static final List<Integer> ANNOTATION_PICKER_DEFAULT_COLORS = AnnotationUtils.colorPalette;

    private PresentationUtils() {
    }
}

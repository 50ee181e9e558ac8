/*
 * An immutable value type compared field by field. Two configurations built from the same values
 * are equal and hash alike, so they can serve as map keys or be compared to detect a changed
 * setting.
 */
package com.pspdfkit.framework;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** How the pages of a viewer are rendered: paper colour, colour transforms, annotation types left out. */
public final class PageRenderConfiguration {
    @ColorInt public final int paperColor;
    public final boolean invertColors;
    public final boolean grayscale;
    @NonNull public final List<AnnotationType> excludedAnnotationTypes;

    public PageRenderConfiguration(@ColorInt int paperColor, boolean invertColors, boolean grayscale,
                                   @NonNull List<AnnotationType> excludedAnnotationTypes) {
        this.paperColor = paperColor;
        this.invertColors = invertColors;
        this.grayscale = grayscale;
        // Copies the list, so later changes to the caller's list cannot alter this configuration
        // or its hash.
        this.excludedAnnotationTypes = Collections.unmodifiableList(new ArrayList<>(excludedAnnotationTypes));
    }

    /** White paper, colours as they are, every annotation type drawn. */
    @NonNull
    public static PageRenderConfiguration defaults() {
        // Color.WHITE is opaque white, so the paper is drawn as a plain white page.
        return new PageRenderConfiguration(Color.WHITE, false, false, Collections.emptyList());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PageRenderConfiguration)) return false;
        PageRenderConfiguration that = (PageRenderConfiguration) o;
        // List equality depends on order: [INK, NOTE] and [NOTE, INK] make two unequal
        // configurations.
        return paperColor == that.paperColor && invertColors == that.invertColors && grayscale == that.grayscale
                && excludedAnnotationTypes.equals(that.excludedAnnotationTypes);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, which keeps equal configurations in the same hash
        // bucket.
        return Objects.hash(paperColor, invertColors, grayscale, excludedAnnotationTypes);
    }
}

// Stand-in for the PDF SDK's HighlightAnnotation.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.List;

public class HighlightAnnotation extends TextMarkupAnnotation {
    public HighlightAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(AnnotationType.HIGHLIGHT, pageIndex, rects);
    }
}

// Stand-in for the PDF SDK's RichMediaAnnotation (embedded media on a page).
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;

public class RichMediaAnnotation extends Annotation {
    public RichMediaAnnotation(int pageIndex, @NonNull RectF rect) {
        super(AnnotationType.RICHMEDIA, pageIndex);
        setBoundingBoxQuietly(rect);
    }
}

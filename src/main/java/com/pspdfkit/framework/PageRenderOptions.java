package com.pspdfkit.framework;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What every render request of a page holds: the page, its priority on the render scheduler,
 * the paper colour and colour transforms, the bitmap to render into (or the size of a new one),
 * the annotation types left out and the drawables painted on top.
 */
public abstract class PageRenderOptions {
    @NonNull public final DocumentHandle document;
    public final int pageIndex;
    public final int priority;
    @ColorInt public final int paperColor;
    public final boolean invertColors;
    public final boolean grayscale;
    @Nullable public final Bitmap targetBitmap;
    public final int bitmapWidth;
    public final int bitmapHeight;
    @NonNull public final List<AnnotationType> excludedAnnotationTypes;
    @NonNull public final List<PdfDrawable> drawables;

    protected PageRenderOptions(@NonNull DocumentHandle document, int pageIndex, int priority, @ColorInt int paperColor,
                                boolean invertColors, boolean grayscale, @Nullable Bitmap targetBitmap,
                                int bitmapWidth, int bitmapHeight, @NonNull List<AnnotationType> excludedAnnotationTypes,
                                @NonNull List<? extends PdfDrawable> drawables) {
        this.document = document;
        this.pageIndex = pageIndex;
        this.priority = priority;
        this.paperColor = paperColor;
        this.invertColors = invertColors;
        this.grayscale = grayscale;
        this.targetBitmap = targetBitmap;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        this.excludedAnnotationTypes = Collections.unmodifiableList(new ArrayList<>(excludedAnnotationTypes));
        this.drawables = Collections.unmodifiableList(new ArrayList<>(drawables));
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{page=" + pageIndex + ", priority=" + priority + ", size=" + bitmapWidth + "x" + bitmapHeight + "}";
    }
}

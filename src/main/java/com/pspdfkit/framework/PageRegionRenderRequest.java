package com.pspdfkit.framework;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.List;

/**
 * A request to render the part of a page that a bitmap covers when the whole page is rendered at
 * fullPageWidth x fullPageHeight, starting offsetX/offsetY pixels into it.
 */
public final class PageRegionRenderRequest extends PageRenderOptions {
    public final int offsetX;
    public final int offsetY;
    public final int fullPageWidth;
    public final int fullPageHeight;

    public PageRegionRenderRequest(@NonNull DocumentHandle document, int pageIndex, int priority, @ColorInt int paperColor,
                                   boolean invertColors, boolean grayscale, @Nullable Bitmap targetBitmap, int bitmapWidth,
                                   int bitmapHeight, int offsetX, int offsetY, int fullPageWidth, int fullPageHeight,
                                   @NonNull List<AnnotationType> excludedAnnotationTypes, @NonNull List<? extends PdfDrawable> drawables) {
        super(document, pageIndex, priority, paperColor, invertColors, grayscale, targetBitmap, bitmapWidth, bitmapHeight,
                excludedAnnotationTypes, drawables);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.fullPageWidth = fullPageWidth;
        this.fullPageHeight = fullPageHeight;
    }
}

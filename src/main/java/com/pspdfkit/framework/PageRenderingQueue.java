package com.pspdfkit.framework;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.Collections;

import io.reactivex.Single;

/** Renders page regions of the page views, in the order of their priorities. */
public final class PageRenderingQueue {
    private PageRenderingQueue() {
    }

    /**
     * Renders the request's region. The tile's offset is where the page starts in the bitmap
     * (negative: the bitmap lies that far into the page), the region render takes how far into
     * the page the bitmap starts. Disposing cancels it.
     */
    @NonNull
    public static Single<Bitmap> render(@NonNull PageRenderRequest request) {
        PageRenderConfiguration config = request.renderConfiguration;
        return PageRenderer.renderPageRegion(new PageRegionRenderRequest(request.document, request.pageIndex, request.priority,
                config.paperColor, config.invertColors, config.grayscale, request.bitmap, request.bitmapWidth, request.bitmapHeight,
                -request.offsetX, -request.offsetY, request.renderedPageWidth, request.renderedPageHeight,
                config.excludedAnnotationTypes, Collections.emptyList()));
    }
}

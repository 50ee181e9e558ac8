package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A request to render a whole page at width x height. Requests for the same rendering (page,
 * size, rotation, colours, left-out types) are equal, so they key the page render cache.
 */
public final class FullPageRenderOptions extends PageRenderOptions {
    public final int width;
    public final int height;
    public final int rotation;
    @NonNull public final Bitmap.Config config;
    /** Whether the page may be served by the page bitmap renderer before a direct render. */
    public final boolean useCache;

    FullPageRenderOptions(@NonNull DocumentHandle document, int pageIndex, int priority, @ColorInt int paperColor,
                          boolean invertColors, boolean grayscale, @Nullable Bitmap targetBitmap, int width, int height,
                          int rotation, @NonNull List<AnnotationType> excludedAnnotationTypes,
                          @NonNull List<? extends PdfDrawable> drawables, boolean useCache) {
        super(document, pageIndex, priority, paperColor, invertColors, grayscale, targetBitmap,
                targetBitmap != null ? targetBitmap.getWidth() : width, targetBitmap != null ? targetBitmap.getHeight() : height,
                excludedAnnotationTypes, drawables);
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.config = targetBitmap != null && targetBitmap.getConfig() != null ? targetBitmap.getConfig() : Bitmap.Config.ARGB_8888;
        this.useCache = useCache;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FullPageRenderOptions)) return false;
        FullPageRenderOptions that = (FullPageRenderOptions) o;
        return document == that.document && pageIndex == that.pageIndex && width == that.width && height == that.height
                && rotation == that.rotation && paperColor == that.paperColor && invertColors == that.invertColors
                && grayscale == that.grayscale && excludedAnnotationTypes.equals(that.excludedAnnotationTypes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(document), pageIndex, width, height, rotation, paperColor, invertColors, grayscale,
                excludedAnnotationTypes);
    }

    /** Builds the request of a page; the size is the bitmap's when one is given. */
    public static class FullPageRenderOptionsBuilder {
        @NonNull private final DocumentHandle document;
        private final int pageIndex;
        private int rotation;
        private int priority;
        @Nullable private Bitmap bitmap;
        private int width;
        private int height;
        @ColorInt private int backgroundColor = Color.WHITE;
        private boolean invertColors;
        private boolean grayscale;
        @NonNull private List<AnnotationType> excludedAnnotationTypes = Collections.emptyList();
        @NonNull private List<? extends PdfDrawable> drawables = Collections.emptyList();
        private boolean useCache;

        public FullPageRenderOptionsBuilder(@NonNull DocumentHandle document, int pageIndex) {
            this.document = document;
            this.pageIndex = pageIndex;
        }

        public FullPageRenderOptionsBuilder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public FullPageRenderOptionsBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public FullPageRenderOptionsBuilder setBitmap(@Nullable Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public FullPageRenderOptionsBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public FullPageRenderOptionsBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public FullPageRenderOptionsBuilder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /** Sets both colour transforms from the mode; a later setInvertColors can still invert. */
        public FullPageRenderOptionsBuilder setColorMode(@NonNull ColorMode colorMode) {
            this.invertColors = colorMode == ColorMode.INVERTED;
            this.grayscale = colorMode == ColorMode.GRAYSCALE;
            return this;
        }

        public FullPageRenderOptionsBuilder setInvertColors(boolean invertColors) {
            this.invertColors = this.invertColors || invertColors;
            return this;
        }

        public FullPageRenderOptionsBuilder setExcludedAnnotationTypes(@NonNull List<AnnotationType> types) {
            this.excludedAnnotationTypes = types;
            return this;
        }

        public FullPageRenderOptionsBuilder setDrawables(@NonNull List<? extends PdfDrawable> drawables) {
            this.drawables = drawables;
            return this;
        }

        public FullPageRenderOptionsBuilder setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        @NonNull
        public FullPageRenderOptions build() {
            int w = bitmap != null ? bitmap.getWidth() : width;
            int h = bitmap != null ? bitmap.getHeight() : height;
            if (w <= 0 || h <= 0) throw new IllegalArgumentException("A page render needs a size above 0, got " + w + "x" + h);
            return new FullPageRenderOptions(document, pageIndex, priority, backgroundColor, invertColors, grayscale, bitmap,
                    w, h, rotation, excludedAnnotationTypes, drawables, useCache);
        }
    }
}

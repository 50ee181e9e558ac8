/*
 * Holds one immutable render request, which only Builder.build can create. The Builder is created
 * with the document and the page index. The other fields start at defaults and can be set in any
 * order: the default configuration, no bitmap, zero for every number, no excluded annotations, and
 * no high quality. build checks the rendered page size and then hands the Builder to the private
 * constructor, which copies each field.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request to render part of a page, for the page rendering queue: the page rendered at
 * renderedPageWidth x renderedPageHeight, seen through the bitmap at offsetX/offsetY.
 */
public final class PageRenderRequest {
    @NonNull public final DocumentHandle document;
    public final int pageIndex;
    @NonNull public final PageRenderConfiguration renderConfiguration;
    @Nullable public final Bitmap bitmap;
    public final int bitmapWidth;
    public final int bitmapHeight;
    public final int offsetX;
    public final int offsetY;
    public final int priority;
    public final int renderedPageWidth;
    public final int renderedPageHeight;
    public final int renderFlags;
    @NonNull public final List<Annotation> excludedAnnotations;
    public final boolean highQuality;

    /**
     * The excluded list is copied here, so changes made to the builder or to the caller's list
     * after build do not reach this request. One builder can therefore be reused to build several
     * requests.
     */
    private PageRenderRequest(Builder b) {
        document = b.document;
        pageIndex = b.pageIndex;
        renderConfiguration = b.renderConfiguration;
        bitmap = b.bitmap;
        bitmapWidth = b.bitmapWidth;
        bitmapHeight = b.bitmapHeight;
        offsetX = b.offsetX;
        offsetY = b.offsetY;
        priority = b.priority;
        renderedPageWidth = b.renderedPageWidth;
        renderedPageHeight = b.renderedPageHeight;
        renderFlags = b.renderFlags;
        excludedAnnotations = Collections.unmodifiableList(new ArrayList<>(b.excludedAnnotations));
        highQuality = b.highQuality;
    }

    public static class Builder {
        /**
         * Only the constructor sets the document and the page index; they are the two values every
         * request must have.
         */
        @NonNull private final DocumentHandle document;
        private final int pageIndex;
        /**
         * Used when renderConfiguration is never called: white paper, no colour transforms, no
         * annotation types left out.
         */
        @NonNull private PageRenderConfiguration renderConfiguration = PageRenderConfiguration.defaults();
        @Nullable private Bitmap bitmap;
        private int bitmapWidth;
        private int bitmapHeight;
        /**
         * Offsets default to 0, which is the top-left corner of the rendered page. For example,
         * with a 2000x3000 page and a 500x500 bitmap at 1000,1500, the bitmap covers x 1000 to
         * 1500 and y 1500 to 2000.
         */
        private int offsetX;
        private int offsetY;
        private int priority;
        private int renderedPageWidth;
        private int renderedPageHeight;
        private int renderFlags;
        /**
         * An empty immutable list, so a request built without exclusions still has a non-null
         * list.
         */
        @NonNull private List<Annotation> excludedAnnotations = Collections.emptyList();
        private boolean highQuality;

        public Builder(@NonNull DocumentHandle document, int pageIndex) {
            this.document = document;
            this.pageIndex = pageIndex;
        }

        public Builder renderConfiguration(@NonNull PageRenderConfiguration renderConfiguration) {
            this.renderConfiguration = renderConfiguration;
            return this;
        }

        public Builder bitmap(@Nullable Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder bitmapWidth(int bitmapWidth) {
            this.bitmapWidth = bitmapWidth;
            return this;
        }

        public Builder bitmapHeight(int bitmapHeight) {
            this.bitmapHeight = bitmapHeight;
            return this;
        }

        public Builder offsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder renderedPageWidth(int renderedPageWidth) {
            this.renderedPageWidth = renderedPageWidth;
            return this;
        }

        public Builder renderedPageHeight(int renderedPageHeight) {
            this.renderedPageHeight = renderedPageHeight;
            return this;
        }

        public Builder renderFlags(int renderFlags) {
            this.renderFlags = renderFlags;
            return this;
        }

        public Builder excludedAnnotations(@NonNull List<Annotation> excludedAnnotations) {
            // Stores the caller's list as it is; it is copied only at build, so changes made to it
            // before build still show up in the request.
            this.excludedAnnotations = excludedAnnotations;
            return this;
        }

        public Builder highQuality(boolean highQuality) {
            this.highQuality = highQuality;
            return this;
        }

        @NonNull
        public PageRenderRequest build() {
            // Only the rendered page size is checked; the bitmap size, offsets and priority pass
            // as given. A builder given a width of 800 but no height throws here, because the
            // height is still 0.
            if (renderedPageWidth <= 0 || renderedPageHeight <= 0) {
                throw new IllegalArgumentException("The rendered page needs a size above 0");
            }
            return new PageRenderRequest(this);
        }
    }
}

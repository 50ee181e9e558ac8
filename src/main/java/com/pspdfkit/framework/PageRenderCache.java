package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The last page renders, by request: each entry is a copy, so holders may release their bitmaps. */
public class PageRenderCache {
    private final LruCache<FullPageRenderOptions, Bitmap> cache;

    public PageRenderCache(int maxBytes) {
        cache = new LruCache<FullPageRenderOptions, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(FullPageRenderOptions key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void put(@NonNull FullPageRenderOptions options, @NonNull BitmapHolder holder) {
        Bitmap bitmap = holder.getBitmap();
        if (bitmap.isRecycled()) return;
        Bitmap.Config config = bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
        cache.put(options, bitmap.copy(config, false));
    }

    /** A render of the same page with the same settings, of any size; null when there is none. */
    @Nullable
    public Bitmap get(@NonNull FullPageRenderOptions options) {
        Bitmap exact = cache.get(options);
        if (exact != null) return exact;
        for (java.util.Map.Entry<FullPageRenderOptions, Bitmap> entry : cache.snapshot().entrySet()) {
            FullPageRenderOptions key = entry.getKey();
            if (key.document == options.document && key.pageIndex == options.pageIndex && key.rotation == options.rotation
                    && key.paperColor == options.paperColor && key.invertColors == options.invertColors
                    && key.grayscale == options.grayscale) {
                return entry.getValue();
            }
        }
        return null;
    }
}

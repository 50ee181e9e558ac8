package com.pspdfkit.framework;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Reuses bitmaps: a released bitmap is handed out again for the same size. acquireBitmap gives
 * bitmaps of the size set with setBitmapSize (the tile size).
 */
public class BitmapPool {
    private static final int MAX_POOLED = 32;

    private final ArrayDeque<Bitmap> free = new ArrayDeque<>();
    private int width;
    private int height;

    /** A bitmap of exactly width x height, cleared. */
    @NonNull
    public synchronized Bitmap obtain(int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Bitmap size must be above 0: " + width + "x" + height);
        Iterator<Bitmap> iterator = free.iterator();
        while (iterator.hasNext()) {
            Bitmap bitmap = iterator.next();
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                iterator.remove();
                bitmap.eraseColor(0);
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Sets the size of the bitmaps acquireBitmap gives; pooled bitmaps of another size are dropped. */
    public synchronized void setBitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
        free.removeIf(bitmap -> bitmap.getWidth() != width || bitmap.getHeight() != height);
    }

    @NonNull
    public Bitmap acquireBitmap() {
        int w;
        int h;
        synchronized (this) {
            w = width;
            h = height;
        }
        if (w <= 0 || h <= 0) throw new IllegalStateException("No bitmap size set");
        return obtain(w, h);
    }

    /** Takes a bitmap back for reuse; null and recycled bitmaps are ignored. */
    public synchronized void releaseBitmap(@Nullable Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || free.contains(bitmap)) return;
        if (free.size() >= MAX_POOLED) free.removeFirst();
        free.addLast(bitmap);
    }
}

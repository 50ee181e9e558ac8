package com.pspdfkit.framework;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the bitmap a render goes into: the caller's target, or a new one of the given size.
 * Releasing gives a bitmap the holder owns (one it made or was handed) back to the bitmap pool;
 * a caller's target stays the caller's.
 */
public final class BitmapHolder {
    @NonNull private final Bitmap bitmap;
    private final boolean owned;
    private boolean released;

    public BitmapHolder(@Nullable Bitmap target, int width, int height) {
        if (target != null) {
            this.bitmap = target;
            this.owned = false;
        } else {
            this.bitmap = AppServices.getBitmapPool().obtain(width, height);
            this.owned = true;
        }
    }

    /** Takes over the bitmap. */
    public BitmapHolder(@NonNull Bitmap bitmap) {
        this.bitmap = bitmap;
        this.owned = true;
    }

    public BitmapHolder(@NonNull Bitmap.Config config, int width, int height) {
        this.bitmap = Bitmap.createBitmap(width, height, config);
        this.owned = true;
    }

    @NonNull
    public Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void release() {
        if (released) return;
        released = true;
        if (owned) AppServices.getBitmapPool().releaseBitmap(bitmap);
    }
}

package com.pspdfkit.framework;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.jni.NativePageRenderingConfig;

/**
 * Renders one page of a document into a bitmap; returns false when it could not.
 */
public interface PageBitmapRenderer {
    boolean renderToBitmap(@NonNull Bitmap bitmap, @NonNull DocumentHandle document, int pageIndex, @NonNull NativePageRenderingConfig config);
}

package com.pspdfkit.framework;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.jni.NativePageRenderingConfig;

/** Renders the pages of a document being edited (pages moved, rotated, added) into bitmaps. */
public interface DocumentEditorPageRenderer {
    void render(int pageIndex, @NonNull Bitmap bitmap, @NonNull NativePageRenderingConfig config);
}

// Stand-in for the PDF SDK's PageRect: a rect in page coordinates and its current screen rect.
package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

public class PageRect {
    private final RectF pageRect = new RectF();
    private final RectF screenRect = new RectF();

    public PageRect(@NonNull RectF pageRect) {
        this.pageRect.set(pageRect);
        this.screenRect.set(pageRect);
    }

    @NonNull
    public RectF getPageRect() {
        return pageRect;
    }

    /** Maps the page rect through the page-to-screen matrix. */
    public void updateScreenRect(@NonNull Matrix pageToScreen) {
        pageToScreen.mapRect(screenRect, pageRect);
        screenRect.sort();
    }

    @NonNull
    public RectF getScreenRect() {
        return screenRect;
    }
}

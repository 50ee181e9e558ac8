package com.pspdfkit.framework;

import android.graphics.Canvas;

/** Draws the sharp detail of a zoomed page over its low-resolution image. */
public interface DetailRenderer {
    /** Draws what is rendered; false when nothing was. */
    boolean draw(Canvas canvas);

    void updateTiles(boolean canRequestAgain);

    void onVisibleRectChanged();

    void setHighQuality(boolean highQuality);

    boolean isCurrentRenderComplete();

    void recycle();
}

package com.pspdfkit.framework;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

/** Sizes of page renders. */
public final class RenderUtils {
    /** Never fewer pixels than this for a low-resolution page. */
    private static final int MIN_LOW_RES_PIXELS = 100_000;

    private RenderUtils() {
    }

    /** How many pixels a low-resolution page image has: a quarter of the screen's. */
    public static int calculateLowResPixelCount(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(MIN_LOW_RES_PIXELS, metrics.widthPixels * metrics.heightPixels / 4);
    }
}

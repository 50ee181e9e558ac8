package com.prirero.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest pixel. A null context
     * falls back to the system display metrics.
     */
    public static int pxFromDp(Context context, int dp) {
        DisplayMetrics metrics = context != null ?
                context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
}

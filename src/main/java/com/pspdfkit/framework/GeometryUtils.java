package com.pspdfkit.framework;

import android.graphics.Matrix;

import androidx.annotation.NonNull;

/**
 * Geometry helpers for page and view coordinates.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    /** A length in the source space as a length in the target space of the transformation. */
    public static float transformSize(float size, @NonNull Matrix transformation) {
        return transformation.mapRadius(size);
    }
}

// Stand-in for the PDF SDK's Size (width and height, in PDF points for pages).
package com.pspdfkit.utils;

import android.graphics.RectF;

import androidx.annotation.NonNull;

public class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public Size(int width, int height) {
        this((float) width, (float) height);
    }

    /** Sets the rect to (0, 0, width, height) and returns it. */
    @NonNull
    public RectF toRect(@NonNull RectF out) {
        out.set(0f, 0f, width, height);
        return out;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Size)) return false;
        Size other = (Size) o;
        return Float.compare(width, other.width) == 0 && Float.compare(height, other.height) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(width) + Float.floatToIntBits(height);
    }

    @Override
    public String toString() {
        return "Size(" + width + ", " + height + ")";
    }
}

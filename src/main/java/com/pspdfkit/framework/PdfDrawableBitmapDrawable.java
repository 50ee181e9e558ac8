package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.drawable.PdfDrawable;

/**
 * Draws a PdfDrawable into a rendered page bitmap. The bounds are the whole page in bitmap pixels;
 * PDF points (y up from the page bottom) map to them at the given scale.
 */
public class PdfDrawableBitmapDrawable extends Drawable {
    @NonNull private final PdfDrawable drawable;
    private final float scale;
    private final Matrix pdfToBitmap = new Matrix();

    public PdfDrawableBitmapDrawable(@NonNull PdfDrawable drawable, float scale) {
        this.drawable = drawable;
        this.scale = scale;
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        pdfToBitmap.setScale(scale, -scale);
        pdfToBitmap.postTranslate(bounds.left, bounds.bottom);
        drawable.setBounds(bounds);
        drawable.updatePDFToViewTransformation(pdfToBitmap);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

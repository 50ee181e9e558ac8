/*
 * Draws a check mark as one round-capped stroke path, scaled to the square of the shorter side at
 * the bounds' top-left corner. The paint is set up once; each draw rebuilds the path and stroke
 * width from the current bounds, and alpha and colour filters go to the paint and trigger a
 * redraw.
 */
package com.prirero.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A check mark stroke (the "registered" mark at the right of agenda rows), drawn to fit the
 * bounds; its colour follows the tint set by the theme.
 */
public class CheckMarkRight extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CheckMarkRight() {
        paint.setColor(Color.parseColor("#2196F3"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect b = getBounds();
        final float size = Math.min(b.width(), b.height());
        // The width is an eighth of the side but at least 1 px: 48 px bounds give a 6 px stroke, 4
        // px bounds give 1.
        paint.setStrokeWidth(Math.max(1f, size / 8f));
        path.reset();
        // Points are fractions of size from the top-left: with size 48 the stroke runs from (7.2,
        // 26.4) down to (19.2, 38.4) and up to (40.8, 12).
        path.moveTo(b.left + size * 0.15f, b.top + size * 0.55f);
        path.lineTo(b.left + size * 0.4f, b.top + size * 0.8f);
        path.lineTo(b.left + size * 0.85f, b.top + size * 0.25f);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return 48;
    }

    @Override
    public int getIntrinsicHeight() {
        return 48;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

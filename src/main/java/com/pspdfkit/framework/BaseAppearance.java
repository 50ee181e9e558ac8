package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * How a shape being drawn looks: fill and stroke colour, stroke width in PDF units and opacity,
 * applied to the paints used to draw it on a page view.
 */
public abstract class BaseAppearance {

    @ColorInt private int fillColor;
    @ColorInt private int strokeColor;
    private float strokeWidth;
    private float opacity;

    protected BaseAppearance(@ColorInt int fillColor, @ColorInt int strokeColor, float strokeWidth,
                             @FloatRange(from = 0.0d, to = 1.0d) float opacity) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.opacity = opacity;
    }

    /**
     * Sets the stroke paint (stroke colour, width scaled from page to view, divided by the zoom)
     * and the fill paint (fill colour, when given), both with the opacity, and updates the scaled
     * sizes.
     */
    protected void applyPaint(@NonNull Paint strokePaint, @Nullable Paint fillPaint,
                              @NonNull Matrix pageToViewTransformation, float zoomScale) {
        updateScaledSizes(pageToViewTransformation, zoomScale);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(withOpacity(strokeColor));
        strokePaint.setStrokeWidth(GeometryUtils.transformSize(strokeWidth, pageToViewTransformation) / zoomScale);
        if (fillPaint != null) {
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(withOpacity(fillColor));
        }
    }

    /** Recomputes sizes that depend on the page-to-view transformation; nothing by default. */
    protected void updateScaledSizes(@NonNull Matrix pageToViewTransformation, float zoomScale) {
    }

    private int withOpacity(@ColorInt int color) {
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, opacity)));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    @ColorInt
    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(@ColorInt int fillColor) {
        this.fillColor = fillColor;
    }

    @ColorInt
    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(@ColorInt int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }
}

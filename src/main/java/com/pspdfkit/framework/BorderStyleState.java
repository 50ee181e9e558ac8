package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.ArrayList;
import java.util.List;

/**
 * The border style of a line-like shape being drawn: stroke and fill colour, width, opacity, border
 * preset and line ends, and its points in PDF coordinates.
 */
public class BorderStyleState {

    @ColorInt protected final int color;
    @ColorInt protected final int fillColor;
    protected final float width;
    protected final float opacity;
    @NonNull protected final BorderStylePreset borderStyle;
    @NonNull protected final Pair<LineEndType, LineEndType> lineEndTypes;
    @NonNull protected final List<PointF> points = new ArrayList<>();

    public BorderStyleState(@ColorInt int color, @ColorInt int fillColor, float width,
                            @FloatRange(from = 0.0d, to = 1.0d) float opacity,
                            @NonNull BorderStylePreset borderStyle,
                            @NonNull Pair<LineEndType, LineEndType> lineEndTypes) {
        this.color = color;
        this.fillColor = fillColor;
        this.width = width;
        this.opacity = opacity;
        this.borderStyle = borderStyle;
        this.lineEndTypes = lineEndTypes;
    }

    /** Makes the shape the line from start to end (PDF coordinates). */
    public void setLinePoints(@NonNull PointF start, @NonNull PointF end) {
        points.clear();
        points.add(new PointF(start.x, start.y));
        points.add(new PointF(end.x, end.y));
    }

    /**
     * Adds the touch point (screen coordinates, turned into PDF coordinates with the matrix) as the
     * shape's next point, unless it lies within minDistance (PDF units) of the last one.
     */
    public void setEndPoint(@NonNull PointF endPoint, @NonNull Matrix screenToPdfMatrix, float minDistance) {
        float[] mapped = {endPoint.x, endPoint.y};
        screenToPdfMatrix.mapPoints(mapped);
        if (!points.isEmpty()) {
            PointF last = points.get(points.size() - 1);
            if (Math.hypot(mapped[0] - last.x, mapped[1] - last.y) < minDistance) {
                return;
            }
        }
        points.add(new PointF(mapped[0], mapped[1]));
    }

    @NonNull
    public List<PointF> getPoints() {
        return points;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    @ColorInt
    public int getFillColor() {
        return fillColor;
    }

    public float getWidth() {
        return width;
    }

    public float getOpacity() {
        return opacity;
    }

    @NonNull
    public BorderStylePreset getBorderStyle() {
        return borderStyle;
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEndTypes() {
        return lineEndTypes;
    }
}

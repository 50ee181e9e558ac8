/*
 * Holds border-style state for a straight line between two points, defaulting to transparent
 * colors, width and opacity 1, a solid border and no line ends.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

public class TwoPointLineAnnotation extends BorderStyleState {
    public TwoPointLineAnnotation() {
        super(Color.TRANSPARENT, Color.TRANSPARENT, 1f, 1f, BorderStylePreset.SOLID, new Pair<>(LineEndType.NONE, LineEndType.NONE));
    }

    public void setPoints(float x1, float y1, float x2, float y2) {
        setLinePoints(new PointF(x1, y1), new PointF(x2, y2));
    }

    /**
     * Once two points exist, later end-point updates move the second point in place, ignoring the
     * matrix and link; before that the superclass adds or sets the point.
     */
    @Override
    public void setEndPoint(@NonNull PointF endPoint, @NonNull Matrix screenToPdfMatrix, float link) {
        final List<PointF> points = this.points;
        if (points.size() < 2) {
            super.setEndPoint(endPoint, screenToPdfMatrix, link);
        } else {
            // With three or more points only the second one moves.
            points.get(1).set(endPoint);
        }
    }

    public TwoPointLineAnnotation(
            @ColorInt int color, @ColorInt int fillColor, float width, @FloatRange(from = 0.0d, to = 1.0d) float opacity,
            @NonNull BorderStylePreset borderStyle, @NonNull Pair<LineEndType, LineEndType> lineEndTypes) {
        super(color, fillColor, width, opacity, borderStyle, lineEndTypes);
    }
}

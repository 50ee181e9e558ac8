package com.prirero.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The cropping frame over the camera image: the largest window of the wanted aspect ratio that
 * fits in the view less the paddings, centred, with the rest of the view dimmed.
 */
public class PaxCrossHairsView extends View {

    private static final String DEFAULT_RATIO = "1x1";
    private static final int DEFAULT_BACKGROUND = 0x99000000;

    private float ratio = 1f;
    private int horizontalPadding;
    private int verticalPadding;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PaxCrossHairsView(Context context) {
        this(context, null);
    }

    public PaxCrossHairsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(DEFAULT_BACKGROUND);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param ratio           "WxH" (e.g. "4x3"); a missing or unreadable ratio is square
     * @param backgroundColor "#AARRGGBB" or "#RRGGBB" for the dimmed part; unreadable gives a
     *                        translucent black
     */
    public void setSize(@Nullable String ratio, int horizontalPadding, int verticalPadding, @Nullable String backgroundColor) {
        this.ratio = parseRatio(ratio);
        this.horizontalPadding = Math.max(0, horizontalPadding);
        this.verticalPadding = Math.max(0, verticalPadding);
        int color = DEFAULT_BACKGROUND;
        if (backgroundColor != null && !backgroundColor.isEmpty()) {
            try {
                color = Color.parseColor(backgroundColor);
            } catch (IllegalArgumentException ignored) {
                // keeps the default
            }
        }
        dimPaint.setColor(color);
        invalidate();
    }

    static float parseRatio(@Nullable String ratio) {
        final String[] parts = (ratio == null || ratio.isEmpty() ? DEFAULT_RATIO : ratio).toLowerCase().split("[x:/]");
        try {
            final float width = Float.parseFloat(parts[0].trim());
            final float height = Float.parseFloat(parts[1].trim());
            if (width > 0 && height > 0) {
                return width / height;
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ignored) {
            // square below
        }
        return 1f;
    }

    /** The window in view coordinates, or null before the view has a size. */
    @Nullable
    public RectF getCroppingCoordinates() {
        final float availableWidth = getWidth() - 2f * horizontalPadding;
        final float availableHeight = getHeight() - 2f * verticalPadding;
        if (availableWidth <= 0 || availableHeight <= 0) {
            return null;
        }
        float width = availableWidth;
        float height = width / ratio;
        if (height > availableHeight) {
            height = availableHeight;
            width = height * ratio;
        }
        final float left = (getWidth() - width) / 2f;
        final float top = (getHeight() - height) / 2f;
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final RectF window = getCroppingCoordinates();
        if (window == null) {
            return;
        }
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRect(window, Path.Direction.CW);
        canvas.drawPath(path, dimPaint);
        canvas.drawRect(window, framePaint);
    }
}

package com.pspdfkit.framework;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text size shrinks, down to a minimum, so that its text fits its content box:
 * the width for a single line, the height otherwise.
 */
public class AutoSizeTextView extends AppCompatTextView {

    private static final float DEFAULT_MIN_TEXT_SIZE_SP = 8f;

    private float minTextSize;
    private float maxTextSize;

    public AutoSizeTextView(Context context) {
        this(context, null);
    }

    public AutoSizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    /** The text sizes (px) between which the size is chosen. */
    public void setTextSizeRange(float minTextSize, float maxTextSize) {
        this.minTextSize = Math.min(minTextSize, maxTextSize);
        this.maxTextSize = maxTextSize;
    }

    /**
     * The largest text size (px) between the minimum and the maximum at which the text fits the
     * content box; the minimum when it fits at none, the maximum before layout.
     */
    public float calculateTextSize(@NonNull String text) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return maxTextSize;
        }
        TextPaint paint = new TextPaint(getPaint());
        float low = minTextSize;
        float high = maxTextSize;
        if (fits(text, paint, high, width, height)) {
            return high;
        }
        while (high - low > 0.5f) {
            float middle = (low + high) / 2f;
            if (fits(text, paint, middle, width, height)) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return low;
    }

    private boolean fits(String text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        if (getMaxLines() == 1) {
            return paint.measureText(text) < width;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height;
    }
}

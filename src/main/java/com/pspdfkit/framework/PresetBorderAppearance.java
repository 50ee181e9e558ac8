/*
 * Stroke appearance whose border style, effect, effect intensity and dash array come from a
 * BorderStylePreset, at construction or later through applyPreset and the setters. applyPaint sets
 * up the stroke paint for drawing in the view: stroke style, miter join and square caps, plus a
 * DashPathEffect with butt caps when the style is dashed and a dash array is present.
 * updateScaledSizes converts the stroke width and effect intensity into view units and keeps them
 * in the protected scaled fields for subclasses. hasBorder and isCloudy let subclasses decide what
 * to draw.
 */
package com.pspdfkit.framework;

import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

public abstract class PresetBorderAppearance extends BaseAppearance {

    @NonNull private BorderStyle borderStyle;
    @NonNull private BorderEffect borderEffect;
    private float borderEffectIntensity;
    @Nullable private List<Integer> dashArray;

    /**
     * Effect intensity in view units, written only by updateScaledSizes; it stays 0 until that
     * method first runs.
     */
    protected float scaledBorderWidth;

    protected float scaledStrokeWidth;

    PresetBorderAppearance(@ColorInt int fillColor, @ColorInt int strokeColor, float strokeWidth, @FloatRange(from = 0.0d, to = 1.0d) float opacity,
                           @NonNull BorderStylePreset borderStylePreset) {
        super(fillColor, strokeColor, strokeWidth, opacity);
        this.borderStyle = borderStylePreset.getBorderStyle();
        this.borderEffect = borderStylePreset.getBorderEffect();
        this.borderEffectIntensity = borderStylePreset.getBorderEffectIntensity();
        this.dashArray = borderStylePreset.getDashArray();
    }

    @Override
    protected void applyPaint(@NonNull Paint strokePaint, @Nullable Paint fillPaint, @NonNull Matrix pageToViewTransformation, float zoomScale) {
        super.applyPaint(strokePaint, fillPaint, pageToViewTransformation, zoomScale);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(10.0f);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        strokePaint.setPathEffect(null);
        // The page-space stroke width is mapped through the page-to-view matrix and divided by
        // zoomScale, which gives the unit that the dash lengths below are multiplied by.
        float strokeWidth = GeometryUtils.transformSize(getStrokeWidth(), pageToViewTransformation) / zoomScale;
        // A style other than dashed, a null array or an empty array all leave a solid line with
        // square caps and return early.
        if (this.borderStyle != BorderStyle.DASHED || this.dashArray == null || this.dashArray.size() <= 0) {
            strokePaint.setPathEffect(null);
            strokePaint.setStrokeCap(Paint.Cap.SQUARE);
            return;
        }
        float[] intervals;
        // With two or more entries, each entry is multiplied by the stroke width: [3, 1] at width
        // 2 gives dashes of 6 and gaps of 2.
        if (this.dashArray.size() >= 2) {
            intervals = new float[this.dashArray.size()];
            for (int i = 0; i < this.dashArray.size(); i++) {
                intervals[i] = ((float) this.dashArray.get(i).intValue()) * strokeWidth;
            }
        } else {
            // A single dash value is used for both the dash and the gap.
            intervals = new float[]{((float) this.dashArray.get(0).intValue()) * strokeWidth, ((float) this.dashArray.get(0).intValue()) * strokeWidth};
        }
        strokePaint.setPathEffect(new DashPathEffect(intervals, 0.0f));
        // Butt caps add no length to the dash ends, whereas square caps would extend each dash by
        // half the stroke width into the gaps.
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
    }

    /**
     * Only the field changes; scaledBorderWidth keeps its old value until updateScaledSizes runs
     * again.
     */
    public void setBorderEffectIntensity(float borderEffectIntensity) {
        this.borderEffectIntensity = borderEffectIntensity;
    }

    @NonNull
    public BorderEffect getBorderEffect() {
        return this.borderEffect;
    }

    public float getBorderEffectIntensity() {
        return this.borderEffectIntensity;
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        return this.borderStyle;
    }

    @Nullable
    public List<Integer> getDashArray() {
        return this.dashArray;
    }

    protected final boolean hasBorder() {
        // True when either part is set, so a NONE style with a cloudy effect still counts as
        // having a border.
        return this.borderStyle != BorderStyle.NONE || this.borderEffect != BorderEffect.NO_EFFECT;
    }

    protected final boolean isCloudy() {
        // A cloudy effect with an intensity of 0 or less is treated as not cloudy.
        return this.borderEffect == BorderEffect.CLOUDY && this.borderEffectIntensity > 0.0f;
    }

    @Override
    protected void updateScaledSizes(@NonNull Matrix pageToViewTransformation, float zoomScale) {
        this.scaledStrokeWidth = GeometryUtils.transformSize(getStrokeWidth(), pageToViewTransformation) / zoomScale;
        this.scaledBorderWidth = GeometryUtils.transformSize(this.borderEffectIntensity, pageToViewTransformation) / zoomScale;
    }

    public void setBorderStyle(@NonNull BorderStyle borderStyle) {
        this.borderStyle = borderStyle;
    }

    public void setBorderEffect(@NonNull BorderEffect borderEffect) {
        this.borderEffect = borderEffect;
    }

    public void setDashArray(@Nullable List<Integer> dashArray) {
        this.dashArray = dashArray;
    }

    /**
     * Replaces all four preset values; as with the setters, the scaled sizes are only refreshed by
     * the next updateScaledSizes call.
     */
    public void applyPreset(@NonNull BorderStylePreset borderStylePreset) {
        setBorderStyle(borderStylePreset.getBorderStyle());
        setBorderEffect(borderStylePreset.getBorderEffect());
        this.borderEffectIntensity = borderStylePreset.getBorderEffectIntensity();
        setDashArray(borderStylePreset.getDashArray());
    }
}

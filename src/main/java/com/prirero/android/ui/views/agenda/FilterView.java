/*
 * A checkable chip whose fill and text colour are blended by one fraction, 0 for unchecked and 1
 * for checked, in applyState. The colour setters and setChecked redraw at once for the current
 * state. animateCheckedAndInvoke instead runs that fraction over 150 ms and then snaps to the
 * final state before running its action.
 */
package com.prirero.android.ui.views.agenda;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Checkable;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A filter option chip: a rounded label, outlined in its colour when unchecked and filled with it
 * when checked. The text colour switches between the default and the selected colour.
 */
public class FilterView extends AppCompatTextView implements Checkable {

    private static final int ANIMATION_MS = 150;

    private final GradientDrawable background = new GradientDrawable();
    private boolean checked;
    private int color = Color.GRAY;
    private int defaultTextColor = Color.DKGRAY;
    private int selectedTextColor = Color.WHITE;

    public FilterView(Context context) {
        super(context);
        final float density = getResources().getDisplayMetrics().density;
        background.setCornerRadius(16 * density);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        final int h = (int) (12 * density);
        final int v = (int) (6 * density);
        setPadding(h, v, h, v);
        // Draws the unchecked look: a transparent fill with a one-dp grey outline and dark grey
        // text.
        applyState(checked ? 1f : 0f);
    }

    public void setColor(int color) {
        this.color = color;
        applyState(checked ? 1f : 0f);
    }

    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
        applyState(checked ? 1f : 0f);
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        applyState(checked ? 1f : 0f);
    }

    /**
     * Moves to the checked state with a short colour animation and runs the action (if any) when
     * it ends.
     */
    public void animateCheckedAndInvoke(boolean checked, @Nullable Runnable onEnd) {
        // The start value is read before checked is overwritten, so the animation begins where the
        // chip stands now; reading it afterwards would make start equal end.
        final float from = this.checked ? 1f : 0f;
        this.checked = checked;
        final ValueAnimator animator = ValueAnimator.ofFloat(from, checked ? 1f : 0f);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(a -> applyState((float) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Uses the field, not the animated end value, so a setChecked call made during the
                // animation still decides the final look.
                applyState(FilterView.this.checked ? 1f : 0f);
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator.start();
    }

    private void applyState(float fraction) {
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        // Clearing the alpha byte keeps the hue but makes it invisible: 0xFF2196F3 becomes
        // 0x002196F3, and at fraction 0.5 the fill is that hue at about half alpha.
        final int transparent = color & 0x00FFFFFF;
        background.setColor((int) evaluator.evaluate(fraction, transparent, color));
        // The outline always uses the full colour, which is what shows the chip while its fill is
        // transparent.
        background.setStroke((int) getResources().getDisplayMetrics().density, color);
        setTextColor((int) evaluator.evaluate(fraction, defaultTextColor, selectedTextColor));
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        applyState(checked ? 1f : 0f);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}

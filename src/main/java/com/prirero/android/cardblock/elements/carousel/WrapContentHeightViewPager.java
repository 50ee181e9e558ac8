/*
 * Lets a pager size its height to its tallest page on request. While the flag is set, onMeasure
 * measures each attached page at the pager's width with no height limit. It then makes the pager
 * exactly as tall as the tallest result before normal ViewPager measuring runs.
 */
package com.prirero.android.cardblock.elements.carousel;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that, when asked to, is as high as its highest page (a plain ViewPager fills its
 * parent).
 */
public class WrapContentHeightViewPager extends ViewPager {

    private boolean wrapContentHeight;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public void enableHeightWrapContent() {
        wrapContentHeight = true;
        // Asks for a new layout pass so the switch takes effect without waiting for another
        // change.
        requestLayout();
    }

    public void disableHeightWrapContent() {
        wrapContentHeight = false;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (wrapContentHeight) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                // Only pages currently attached are measured, so pages the adapter has not made
                // yet do not count; with no children the height is 0.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

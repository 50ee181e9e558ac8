package com.prirero.android.ui.elements;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * Holds a ViewPager whose neighbouring pages show at its edges: children are not clipped, and
 * touches anywhere in the container (also on the peeking pages) move the pager.
 */
public class PagerContainer extends FrameLayout {

    @Nullable
    private ViewPager viewPager;
    private final Point center = new Point();
    private final Point initialTouch = new Point();

    public PagerContainer(Context context) {
        super(context);
        setClipChildren(false);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        center.set(w / 2, h / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (viewPager == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            initialTouch.set((int) ev.getX(), (int) ev.getY());
        }
        // The touch is moved as if it happened around the pager's centre.
        ev.offsetLocation(center.x - initialTouch.x, center.y - initialTouch.y);
        return viewPager.dispatchTouchEvent(ev);
    }
}

package com.prirero.android.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Space;

import com.prirero.android.helpers.DeviceHelper;

/**
 * A horizontal row of toolbar items that also takes spaces: fixed ones (dp) and flexible ones,
 * which share the width left over.
 */
public class FlexibleLayout extends LinearLayout {

    public FlexibleLayout(Context context) {
        this(context, null);
    }

    public FlexibleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * A space of the given width in dp.
     */
    public void addFixedSpace(int width) {
        Space space = new Space(getContext());
        addView(space, new LayoutParams((int) DeviceHelper.toDensity(width), LayoutParams.MATCH_PARENT));
    }

    /**
     * A space taking an equal share of the width the other items leave.
     */
    public void addFlexibleSpace() {
        Space space = new Space(getContext());
        addView(space, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }
}

package com.prirero.android.helpers;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout parameter helpers.
 */
public final class LayoutHelper {

    private LayoutHelper() {
    }

    /**
     * The view takes the full height of its parent (its width stays as it is).
     */
    public static void matchParentHeight(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(params);
    }
}

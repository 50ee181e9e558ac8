package com.prirero.android.ui.inflaters.rowinfo;

import com.prirero.android.utils.RenderValues;

/**
 * One row of a list, already rendered from its data: the texts and image shown, and the row's raw
 * data (the values its events and templates are rendered with).
 */
public class BaseRowInfo {

    public String title;
    public String subtitle;
    public String badge;
    public String img;
    public String placeHolder;
    public RenderValues rawData;

    public BaseRowInfo() {
        super();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{title='" + title + "', subtitle='" + subtitle + "', badge='" + badge + "'}";
    }
}

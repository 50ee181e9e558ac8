package com.prirero.android.tasks.precalculaterows;

import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.List;

/**
 * Pre-calculates the row infos of a list of rows as base row infos: each comes from the calculator of the nav
 * doc's row type, so that the row inflater the adapter picks by that type gets the info it draws.
 */
public class BaseRowsDataCalculator extends RowsDataCalculator<BaseRowInfo> {

    public BaseRowsDataCalculator(RenderableNavDoc navDoc, List<?> rows) {
        super(navDoc, rows);
    }
}

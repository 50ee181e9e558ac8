package com.prirero.android.tasks.precalculaterows;

import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.datacalculator.BaseRowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.List;

/** Pre-calculates plain base row infos (title, subtitle, badge, image) whatever the row type. */
public class BaseRowsDataCalculator extends RowsDataCalculator<BaseRowInfo> {

    public BaseRowsDataCalculator(RenderableNavDoc navDoc, List<?> rows) {
        super(navDoc, rows);
    }

    @Override
    protected BaseRowInfoCalculator<BaseRowInfo> createCalculator(RenderableNavDoc navDoc) {
        return new BaseRowInfoCalculator<BaseRowInfo>() {
            @Override
            protected BaseRowInfo createInfoObject() {
                return new BaseRowInfo();
            }
        };
    }
}

package com.prirero.android.ui.inflaters.datacalculator;

import com.prirero.android.ui.inflaters.rowinfo.RowInfo;

/** The calculator of plain list rows. */
public class RowInfoCalculator extends RowInfoCalculatorImpl<RowInfo> {

    @Override
    protected RowInfo createInfoObject() {
        return new RowInfo();
    }
}

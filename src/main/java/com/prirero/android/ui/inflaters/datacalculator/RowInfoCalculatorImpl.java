package com.prirero.android.ui.inflaters.datacalculator;

import com.prirero.android.ui.inflaters.rowinfo.RowInfo;

/** Base of the calculators of list rows ({@link RowInfo} and its kinds). */
public abstract class RowInfoCalculatorImpl<T extends RowInfo> extends BaseRowInfoCalculator<T> {
}

package com.prirero.android.tasks.precalculaterows;

import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.ui.inflaters.MessageRowInfoCalculator;
import com.prirero.android.ui.inflaters.PersonRowInfoCalculator;
import com.prirero.android.ui.inflaters.datacalculator.BaseRowInfoCalculator;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Pre-calculates the row infos of a nav document's raw rows off the main thread. The calculator
 * follows the document's row type ("person", "message"); other documents get list rows.
 */
public class RowsDataCalculator<I extends BaseRowInfo> {

    private final RenderableNavDoc navDoc;
    private final List<?> rows;

    public RowsDataCalculator(RenderableNavDoc navDoc, List<?> rows) {
        this.navDoc = navDoc;
        this.rows = rows;
    }

    /** Emits the row infos once, computed on a background thread. */
    public Observable<List<I>> getRowInfos() {
        return Observable.fromCallable(() -> createCalculator(navDoc).withNavDoc(navDoc).preCalculateRows(rows))
                .subscribeOn(Schedulers.computation());
    }

    @SuppressWarnings("unchecked")
    protected BaseRowInfoCalculator<I> createCalculator(RenderableNavDoc navDoc) {
        final String rowType = navDoc instanceof RowNavDoc ? ((RowNavDoc) navDoc).getRowType() : null;
        if ("person".equals(rowType)) {
            return (BaseRowInfoCalculator<I>) new PersonRowInfoCalculator();
        }
        if ("message".equals(rowType)) {
            return (BaseRowInfoCalculator<I>) new MessageRowInfoCalculator();
        }
        return (BaseRowInfoCalculator<I>) new RowInfoCalculator();
    }
}

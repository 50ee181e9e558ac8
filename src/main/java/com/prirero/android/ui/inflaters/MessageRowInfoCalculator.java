/*
 * Adds the message fields to the base row info computed by the superclass: body, time and level
 * are rendered from the nav doc's templates, while the status and the two colours are read
 * straight from the row's raw values.
 */
package com.prirero.android.ui.inflaters;

import android.graphics.Color;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.ui.inflaters.datacalculator.BaseRowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.MessageRowInfo;
import com.prirero.android.utils.RenderValues;

/**
 * Adds the body and time (templates), the read status and the level label with its colours (row
 * values) to the base row info.
 */
public class MessageRowInfoCalculator extends BaseRowInfoCalculator<MessageRowInfo> {

    private static final String BODY = "body";
    private static final String TIME = "time";
    private static final String STATUS = "status";
    private static final String LEVEL = "level";
    private static final String LEVEL_COLOR = "levelColor";
    private static final String TEXT_COLOR = "textColor";

    @Override
    protected MessageRowInfo createInfoObject() {
        return new MessageRowInfo();
    }

    @Override
    public MessageRowInfo preCalculateRow(RenderValues itemValues) {
        MessageRowInfo rowInfo = super.preCalculateRow(itemValues);
        rowInfo.body = renderString(itemValues, BODY);
        rowInfo.time = renderString(itemValues, TIME);
        // When rendering gives null, as it does without a level template, the level falls back to
        // the raw value's string form.
        final String level = renderString(itemValues, LEVEL);
        rowInfo.level = level != null ? level : CouchTyper.toString(itemValues.get(LEVEL));
        rowInfo.status = CouchTyper.toString(itemValues.get(STATUS));
        // Color.GRAY and Color.WHITE are passed to parseColor as the fallback colours of the level
        // label and of its text.
        rowInfo.levelColor = ThemeHelper.getInstance().parseColor(CouchTyper.toString(itemValues.get(LEVEL_COLOR)), Color.GRAY);
        rowInfo.textColor = ThemeHelper.getInstance().parseColor(CouchTyper.toString(itemValues.get(TEXT_COLOR)), Color.WHITE);
        return rowInfo;
    }
}

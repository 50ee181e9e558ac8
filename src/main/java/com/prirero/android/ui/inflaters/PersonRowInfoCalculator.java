/*
 * Extends the base row calculation for person rows with a position text and three text colors.
 * Each color is read from the row's raw values, converted with CouchTyper.toString and parsed by
 * ThemeHelper.parseColor, with Color.BLACK as the fallback. The bodyFontColor value becomes the
 * position color.
 */
package com.prirero.android.ui.inflaters;

import android.graphics.Color;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.ui.inflaters.datacalculator.BaseRowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.PersonRowInfo;
import com.prirero.android.utils.RenderValues;

public class PersonRowInfoCalculator extends BaseRowInfoCalculator<PersonRowInfo> {

    private static final String POSITION = "position";
    private static final String BODY_FONT_COLOR = "bodyFontColor";
    private static final String SUBTITLE_FONT_COLOR = "subtitleFontColor";
    private static final String TITLE_FONT_COLOR = "titleFontColor";

    @Override
    protected PersonRowInfo createInfoObject() {
        return new PersonRowInfo();
    }

    @Override
    public PersonRowInfo preCalculateRow(RenderValues itemValues) {
        // The base calculator fills the common row fields first; only the person-specific fields
        // are added here.
        PersonRowInfo preCalculateRow = super.preCalculateRow(itemValues);
        preCalculateRow.position = renderString(itemValues, POSITION);

        // Each color is parsed independently, with Color.BLACK passed as the fallback default.
        preCalculateRow.titleFontColor = ThemeHelper.getInstance().parseColor(CouchTyper.toString(itemValues.get(TITLE_FONT_COLOR)),  Color.BLACK);
        preCalculateRow.subTitleFontColor = ThemeHelper.getInstance().parseColor(CouchTyper.toString(itemValues.get(SUBTITLE_FONT_COLOR)),  Color.BLACK);
        preCalculateRow.positionFontColor = ThemeHelper.getInstance().parseColor(CouchTyper.toString(itemValues.get(BODY_FONT_COLOR)),  Color.BLACK);

        return preCalculateRow;
    }
}

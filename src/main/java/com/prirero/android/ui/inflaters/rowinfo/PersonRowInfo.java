package com.prirero.android.ui.inflaters.rowinfo;

/** A person row: the base row plus a position line and the font colours of the row's texts. */
public class PersonRowInfo extends RowInfo {

    public String position;
    public int titleFontColor;
    public int subTitleFontColor;
    public int positionFontColor;
}

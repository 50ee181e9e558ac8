package com.prirero.android.ui.inflaters.rowinfo;

/**
 * A message row: the base row plus the body, time, read status and a level label with its label
 * and text colours.
 */
public class MessageRowInfo extends RowInfo {

    public String body;
    public String time;
    public String status;
    public String level;
    public int levelColor;
    public int textColor;
}

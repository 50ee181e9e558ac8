package com.prirero.android.ui.inflaters.rowinfo;

/**
 * A row of a list nav screen: the base row texts, image and raw data, which the list groups by its
 * index key and filters.
 */
public class RowInfo extends BaseRowInfo {
}

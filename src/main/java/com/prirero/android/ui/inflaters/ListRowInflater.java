package com.prirero.android.ui.inflaters;

import com.prirero.android.ui.inflaters.rowinfo.RowInfo;

/** Plain list rows ("list_row"): title, subtitle, badge, image and arrow, as the base row draws them. */
public class ListRowInflater extends BaseRowInflater<BaseRowInflater.BaseRowViewHolder, RowInfo> {
}

package com.prirero.android.ui.inflaters;

import com.prirero.android.R;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;

/**
 * Registers the row inflaters of the row types ("list_row", "person", "message") with {@link RowNavDoc}, each
 * initialised for its document with its row layout. Run once when the application starts.
 */
public final class RowInflaters {

    private RowInflaters() {
    }

    public static void register() {
        RowNavDoc.registerRowInflater("list_row", navDoc -> {
            final ListRowInflater inflater = new ListRowInflater();
            inflater.init(navDoc, new RowRenderType(R.layout.row_list, R.layout.cell_list));
            return inflater;
        });
        // Person rows use the same layout as rows and as grid cells.
        RowNavDoc.registerRowInflater("person", navDoc -> {
            final PersonRowInflater inflater = new PersonRowInflater();
            inflater.init(navDoc, new RowRenderType(R.layout.row_person, R.layout.row_person));
            return inflater;
        });
        RowNavDoc.registerRowInflater("message", navDoc -> {
            final MessageRowInflater inflater = new MessageRowInflater();
            inflater.init(navDoc, new RowRenderType(R.layout.row_message, R.layout.row_message));
            return inflater;
        });
    }
}

/*
 * Reads a nav document id from the URI parameters, loads that document from the active event's
 * database on a background task, and shows it from the activity that was current when the function
 * ran. Document nav docs open in the PDF handler; others go through NavFragment.show, and one it
 * rejects with an IllegalArgumentException is logged instead of thrown. A missing id, event,
 * activity, database or document ends the function with nothing shown.
 */
package com.prirero.android.functions;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.pdf.handler.PdfHandler;
import com.prirero.android.utils.PrireRoLog;

/**
 * "prirero://opennav?{"id": "<nav doc id>"}": reads that nav document from the active event's
 * database and shows its screen on top of the current one (see NavFragment#show).
 */
public class OpenNavFunction extends PrireRoFunction {

    public static final String PARAM_ID = "id";

    @Override
    public void execute(final Fragment fragmentReference) {
        // An absent id gives null, which the check below stops.
        final String navId = CouchTyper.toString(getParameters().get(PARAM_ID), null);
        final PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        // Taken now: the fragment may leave before the nav doc is read (a download screen removes itself).
        final FragmentActivity activity = fragmentReference == null ? null : fragmentReference.getActivity();
        // Each missing piece logs the URI and returns before any database work.
        if (navId == null || event == null || activity == null) {
            PrireRoLog.w(TAG, "Nothing to open for " + getUri());
            return;
        }
        new AsyncTask<Void, Void, NavDoc>() {
            @Override
            protected NavDoc doInBackground(Void... voids) throws Exception {
                final PrireRoDatabase database = event.getEventDatabase();
                // An event with no database gives a null nav doc, which onSuccess ignores.
                return database == null ? null : database.get(NavDoc.class, navId);
            }

            @Override
            protected void onSuccess(NavDoc navDoc) {
                // The activity is checked again because it may start finishing while the document
                // is read.
                if (navDoc == null || activity.isFinishing()) {
                    return;
                }
                if (navDoc instanceof DocumentNavDoc) {
                    PdfHandler.getInstance().open(activity, (DocumentNavDoc) navDoc);
                    return;
                }
                try {
                    NavFragment.show(activity.getSupportFragmentManager(), navDoc, false);
                } catch (IllegalArgumentException e) {
                    PrireRoLog.w(TAG, "Unable to open nav " + navId, e);
                }
            }

            @Override
            protected void onError(Throwable throwable) {
                // A failed read is only logged; nothing is shown to the user.
                PrireRoLog.w(TAG, "Unable to read nav " + navId, throwable);
            }
        }.executeForCbl();
    }
}

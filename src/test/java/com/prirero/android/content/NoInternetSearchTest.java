/*
 * Forces the sample event's "nav_more" doc to be searchable and opens its search field. It then
 * drops the network and submits a query, and expects the "no_internet_dialog" fragment to show.
 * Pressing the dialog's negative button must iconify the search and empty its query. find walks
 * the view tree depth-first to reach the SearchView.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.BlocksListNavDoc;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A search submitted offline shows the no-internet dialog; cancelling it closes the search. */
@RunWith(RobolectricTestRunner.class)
public class NoInternetSearchTest {

    @Test
    @SuppressWarnings("unchecked")
    public void offlineSearchShowsTheDialogAndCancelClosesTheSearch() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        // Read as a raw map so that "searchable" can be set before conversion. This yields a
        // searchable BlocksListNavDoc whatever the stored document holds.
        Map<String, Object> doc = event.getEventDatabase().get(Map.class, "nav_more");
        doc.put("searchable", true);
        NavFragment.show(activity.getSupportFragmentManager(),
                ObjectMapperFactory.getObjectMapper().convertValue(doc, BlocksListNavDoc.class), true);
        // The menu item's view exists only once the options menu has been built.
        SampleEventFixture.waitFor(() -> activity.findViewById(R.id.menu_search) != null);
        activity.findViewById(R.id.menu_search).performClick();
        SearchView[] search = {find(activity.getWindow().getDecorView())};

        // The network is cut only after the search view is open, so only the submitted query meets
        // the offline state. A null active network makes the shadowed ConnectivityManager report
        // no connection.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        search[0].setIconified(false);
        // The second argument true submits the query instead of just filling it in.
        search[0].setQuery("keynote", true);
        SampleEventFixture.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("no_internet_dialog") != null);

        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("no_internet_dialog")).getDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Held in a one-element array so this lambda can read it. Cancelling must collapse the
        // field back to its icon.
        SampleEventFixture.waitFor(() -> search[0].isIconified());
        assertEquals("", search[0].getQuery().toString());
    }

    /**
     * Pre-order, depth-first search that returns the first SearchView met, or null if the tree has
     * none.
     */
    private static SearchView find(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

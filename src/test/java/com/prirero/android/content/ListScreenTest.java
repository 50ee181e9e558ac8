/*
 * Checks that a people list nav doc, aimed at one person document, shows exactly one row with its
 * title, subtitle and position texts. It also checks that hiding the list and then at once showing
 * it leaves the list visible and fully opaque. Both tests start from openPeopleList, which
 * activates the sample event, registers the row inflaters, builds the activity, shows the nav doc
 * and polls until the list holds one child.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.ListNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.DecoratedNavDoc;
import com.prirero.android.ui.inflaters.RowInflaters;
import com.prirero.android.ui.views.ListFragmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A list nav doc shows the rows of its data source, rendered with its templates. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    @Test
    public void peopleListShowsTheRowsOfItsDataSource() throws Exception {
        PrireRoActivity activity = openPeopleList();

        // The cast in the second test relies on the container holding a ListNavFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof ListNavFragment);
        RecyclerView list = list(activity);
        // The data source reads the single raw document "person-carol", so the adapter has exactly
        // one item.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Carol Duarte", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Initech", ((TextView) list.getChildAt(0).findViewById(R.id.subtitle)).getText().toString());
        // People rows are person rows: the position has a line of its own.
        assertEquals("Speaker", ((TextView) list.getChildAt(0).findViewById(R.id.position)).getText().toString());
    }

    @Test
    public void rowsArrivingWhileTheListFadesOutStayShown() throws Exception {
        PrireRoActivity activity = openPeopleList();
        ListNavFragment screen = (ListNavFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
        // Wraps the fragment's existing view, so hideContent and showContent act on the same list
        // the activity shows.
        ListFragmentView view = new ListFragmentView(screen, screen.getNavDoc(), screen.getView());

        // The show comes while the fade-out may still be running; the test checks that the later
        // show wins.
        view.hideContent();
        view.showContent();
        // Advancing the main looper by one second lets both animations run to their end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, list(activity).getVisibility());
        // A delta of zero demands an alpha of exactly 1.
        assertEquals(1f, list(activity).getAlpha(), 0f);
    }

    /** The sample's people list, with its one row shown. */
    private static PrireRoActivity openPeopleList() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        // Registered before the activity and nav doc are built, so the doc's row type can be
        // resolved when the list renders.
        RowInflaters.register();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        NavFragment.show(activity.getSupportFragmentManager(),
                SampleEventFixture.navDocOnDocument(event, "nav_people", "person-carol", DecoratedNavDoc.class), true);
        // waitFor returns silently on timeout, so a slow list fails in the caller's assertions
        // instead. The null check comes first because the list view may not exist yet.
        SampleEventFixture.waitFor(() -> list(activity) != null && list(activity).getChildCount() == 1);
        return activity;
    }

    private static RecyclerView list(PrireRoActivity activity) {
        return activity.findViewById(R.id.list);
    }
}

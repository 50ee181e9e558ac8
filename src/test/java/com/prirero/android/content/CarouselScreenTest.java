/*
 * Shows the tour nav doc, built from nav_tour with carousel-1, as a carousel screen through
 * NavFragment.show. It then waits until the pager exists, its adapter reports one page and at
 * least one page view is attached. The single page's title and bottom caption must match the
 * source row.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.NavDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A carousel nav doc shows one page per row of its source, with the row's title and captions. */
@RunWith(RobolectricTestRunner.class)
public class CarouselScreenTest {

    @Test
    public void tourShowsItsSlides() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();

        NavFragment.show(activity.getSupportFragmentManager(), SampleEventFixture.navDocOnDocument(event, "nav_tour", "carousel-1", NavDoc.class), true);
        // All three conditions are needed. The pager is null until the fragment's view exists, and
        // an adapter count of 1 does not yet mean a page view is attached for getChildAt(0).
        SampleEventFixture.waitFor(() -> pager(activity) != null && pager(activity).getAdapter().getCount() == 1
                && pager(activity).getChildCount() > 0);

        ViewPager pager = pager(activity);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Main hall", ((TextView) pager.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Keynotes and plenary sessions.",
                ((TextView) pager.getChildAt(0).findViewById(R.id.caption_bottom)).getText().toString());
    }

    /**
     * Looks the pager up again on every call, so it returns null while no view with that id is in
     * the activity.
     */
    private static ViewPager pager(PrireRoActivity activity) {
        return activity.findViewById(R.id.carousel_pager);
    }
}

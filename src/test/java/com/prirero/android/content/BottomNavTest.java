package com.prirero.android.content;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.fragments.agenda.AgendaNavFragment;
import com.prirero.android.models.PrireRoEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The event's home opens with the bottom bar of the event; tapping an item runs its action, which opens that screen. */
@RunWith(RobolectricTestRunner.class)
public class BottomNavTest {

    private PrireRoActivity home;

    @After
    public void tearDown() {
        // The bar is kept app-wide: the next test's activity gets a bar of its own.
        if (home != null) {
            BottomNavUtils.remove(home.getSupportFragmentManager());
        }
    }

    @Test
    public void tappingTheAgendaItemOpensTheAgenda() throws Exception {
        PrireRoActivity activity = openHome(SampleEventFixture.activateSampleEvent());

        // Menu ids are the items' positions in the bar's source: the agenda is the second.
        bar(activity).findViewById(1).performClick();
        SampleEventFixture.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof AgendaNavFragment);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof AgendaNavFragment);
    }

    @Test
    public void tappingATabWhoseTitleMatchesNoItemDoesNothing() throws Exception {
        PrireRoActivity activity = openHome(SampleEventFixture.activateSampleEvent());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
        bar(activity).getMenu().findItem(1).setTitle("No such tab");

        bar(activity).findViewById(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(shown, activity.getSupportFragmentManager().findFragmentById(R.id.activity_container));
    }

    /** The event's home with its bottom bar shown, the items' icons in the event database. */
    @SuppressWarnings("unchecked")
    private PrireRoActivity openHome(PrireRoEvent event) throws Exception {
        // The items' icons are read from the event database here (the local server is not running).
        Map<String, Object> icon = new HashMap<>();
        icon.put("content_type", "image/png");
        icon.put("data", "iVBORw0KGgoAAAANSUhEUgAAABAAAAAJCAIAAAC0SDtlAAAAFElEQVR4nGOQ63hKEmIY1TAoNAAA/UPeMfASKSwAAAAASUVORK5CYII=");
        Map<String, Object> icons = new HashMap<>();
        icons.put("_id", "bar-icons");
        icons.put("_attachments", Collections.singletonMap("icon.png", icon));
        event.getEventDatabase().create(icons);
        String iconUrl = event.getEventDatabase().getUrlBuilder().pathSegments("bar-icons", "icon.png").toUrlString();
        for (String item : new String[]{"bottom-home", "bottom-agenda", "bottom-people", "bottom-messages", "bottom-more"}) {
            Map<String, Object> doc = event.getEventDatabase().get(Map.class, item);
            doc.put("img", iconUrl);
            event.getEventDatabase().create(doc);
        }
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        home = activity;
        SampleEventFixture.waitFor(() -> bar(activity) != null && bar(activity).getMenu().findItem(1) != null);
        return activity;
    }

    private static BottomNavigationView bar(PrireRoActivity activity) {
        return activity.findViewById(R.id.bottom_navigation_view);
    }
}

/*
 * A single Robolectric test points the directory service at a local server and opens the landing
 * page. It waits for the footer, clicks it, and walks the licence dialog by the positions of its
 * views: title at index 0, list at 1, detail scroll view at 2. It picks Rhino, checks the licence
 * and notice text, goes back twice to close the dialog, and then checks that an OpenSourceEvent
 * was tracked. tearDown stops the server and clears the custom URL so that later tests use the
 * default directory service again.
 */
package com.prirero.android.attributions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.activation.landingpage.LandingPageFragment;
import com.prirero.android.api.DirectoryService;

import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.services.AnalyticService;
import com.prirero.android.utils.analytics.events.Event;
import com.prirero.android.utils.analytics.events.OpenSourceEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * The landing page's footer opens the bundled licences: the components of licenses.json, a
 * component's licence and notice once picked, back to the list, then closed.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenSourceScreenTest {

    /**
     * Each test instance has its own server, started inside the test and stopped in tearDown.
     */
    private final LocalServer server = new LocalServer();

    @After
    public void tearDown() {
        server.stop();
        // null removes the custom URL set in the test.
        DirectoryService.setCustomDsUrl(null);
    }

    @Test
    public void footerOpensTheLicencesListAndAComponentsTexts() throws Exception {
        server.start();
        // Must be set before the activity is built, so the landing page loads from the local
        // server.
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        LandingPageFragment landing = LandingPageFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_container, landing, LandingPageFragment.TAG).commitNow();
        View footer = landing.requireView().findViewById(R.id.centerFooter);
        // The footer only becomes visible after the landing page has loaded, so this waits up to
        // 10 s.
        waitFor(() -> footer.getVisibility() == View.VISIBLE);

        footer.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first child of the dialog's content view is its root layout, whose children are read
        // by index below.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        // The list adapter is set asynchronously, once licenses.json has been read.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Open-source licences", ((TextView) root.getChildAt(0)).getText().toString());
        int rhino = -1;
        // If "Rhino" appears more than once, the last index wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Rhino".equals(list.getAdapter().getItem(i))) rhino = i;
        }
        // A click on Rhino replaces the list with the detail view and the title with the component
        // name.
        list.performItemClick(null, rhino, rhino);

        ScrollView detail = (ScrollView) root.getChildAt(2);
        String text = ((TextView) detail.getChildAt(0)).getText().toString();
        assertEquals("Rhino", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(text.contains("Mozilla Public License"));
        assertTrue(text.contains("Rhino contains the following additional software"));

        // The first back returns from the detail view to the list instead of closing the dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, detail.getVisibility());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling runs the dismissal before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The time on the licences is told to the analytics back-ends as a nav event.
        List<Event> tracked = new ArrayList<>();
        // The recording service returns true for every lifecycle call and keeps every tracked
        // event.
        AnalyticManager.getInstance().addService(new AnalyticService() {
            @Override public void disableService() { }
            @Override public void enableService() { }
            @Override public boolean isEnabled() { return true; }
            @Override public boolean startService(Context context) { return true; }
            @Override public boolean stopService() { return true; }
            @Override public boolean track(Event event) { return tracked.add(event); }
        });
        // The recorder is added only after the dialog has closed, so the assertion holds only if
        // the OpenSourceEvent reaches services during this start and stop.
        AnalyticManager.getInstance().startServices(activity);
        AnalyticManager.getInstance().stopServices();
        assertTrue(tracked.stream().anyMatch(e -> e instanceof OpenSourceEvent
                && "open_source_info".equals(((OpenSourceEvent) e).getProperty().getId())));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Unlike the waits in the other tests, this one fails with "timed out" after 10 s instead
        // of returning.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

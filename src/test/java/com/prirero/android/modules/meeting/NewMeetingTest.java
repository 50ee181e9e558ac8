/*
 * Starts a local server, points the directory service at it, activates code DEMALICE1 and opens
 * the new-meeting screen by running a tap target stored on a block in the event's database. The
 * tests fill the screen through its views and its presenter. One test supplies title, participant,
 * date, time and duration, then finds the saved meeting through a view it adds to the database;
 * the other picks a past time and sees it refused. Activation runs on a single-thread executor
 * while the test thread waits. waitFor idles the main looper on every round, so work posted there
 * keeps running.
 */
package com.prirero.android.modules.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.EventActivator;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.modules.meeting.data.MeetingNavDoc;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import localserver.LocalServer;

/**
 * The new-meeting screen of the sample event's meeting nav doc, on the event activated from the
 * local server: a meeting with a participant found among the event's persons is saved in the
 * event's database.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMeetingTest {

    /**
     * Started before each test and stopped after it, when the directory service URL is set back to
     * null.
     */
    private LocalServer server;
    private PrireRoActivity activity;
    private PrireRoEvent event;
    private NewMeetingNavUi screen;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        server = new LocalServer();
        server.start();
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Activation runs off the main thread, and waitFor idles the main looper meanwhile so any
        // work activation posts there can run.
        Future<PrireRoEvent> activation = executor.submit(() -> new EventActivator().activate("DEMALICE1"));
        waitFor(activation::isDone);
        event = activation.get();
        // The single-use executor is shut down once its one task has finished.
        executor.shutdown();

        // The tap target of the sample's "Book a meeting" block opens the meeting nav doc.
        Map<String, Object> block = event.getEventDatabase().get(Map.class, "block-more-meeting");
        // The first entry of the block's on list holds the target URI.
        String target = (String) ((List<Map<String, Object>>) block.get("on")).get(0).get("target");
        // Parsing the URI yields a function, which is executed against the fragment in the
        // activity container to navigate to the meeting screen.
        PrireRoUri.parse(target).getFunction()
                .execute(activity.getSupportFragmentManager().findFragmentById(R.id.activity_container));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof NewMeetingNavUi);
        screen = (NewMeetingNavUi) activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
        // The presenter may still be null when the fragment first appears, so the test waits
        // before calling into it.
        waitFor(() -> screen.getPresenter() != null);
        assertTrue(screen.getNavDoc() instanceof MeetingNavDoc);
    }

    @After
    public void tearDown() {
        server.stop();
        DirectoryService.setCustomDsUrl(null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCompleteMeetingIsSavedInTheEventDatabase() throws Exception {
        Button create = screen.requireView().findViewById(R.id.createButton);
        assertEquals("Participants", String.valueOf(((TextInputLayout) screen.requireView()
                .findViewById(R.id.participantsAutoCompleteContainerLayout)).getHint()));
        text(R.id.titleTextInputLayout, "Coffee");
        // A title alone does not enable create; participant, date, time and duration are still
        // unset.
        assertFalse(create.isEnabled());

        // Typing a name finds the person among the event's persons; picking it adds a row.
        AutoCompleteTextView participants = screen.requireView().findViewById(R.id.participantsAutoCompleteContainerEdit);
        participants.setText("Bob");
        // The suggestion list fills asynchronously, so the test waits for exactly one match for
        // Bob.
        waitFor(() -> participants.getAdapter().getCount() == 1);
        // The item-click listener takes an AdapterView, so a ListView on the same adapter is built
        // to pass position 0 through it.
        ListView suggestions = new ListView(activity);
        suggestions.setAdapter(participants.getAdapter());
        participants.getOnItemClickListener().onItemClick(suggestions, new android.view.View(activity), 0, 0);
        assertEquals(1, ((android.view.ViewGroup) screen.requireView().findViewById(R.id.participantsContainerList)).getChildCount());

        DateTime tomorrow = DateTime.now().plusDays(1);
        // Drives the presenter directly instead of the pickers: tomorrow's date, then 10:30.
        screen.getPresenter().onDatePicked(DateTime.now(), tomorrow.getYear(), tomorrow.getMonthOfYear(), tomorrow.getDayOfMonth());
        screen.getPresenter().onTimePicked(10, 30);

        // The duration dialog offers the nav doc's durations (15, 30, 60).
        screen.requireView().findViewById(R.id.selectDurationButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment durations = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("duration_picker");
        ListView list = ((AlertDialog) durations.getDialog()).getListView();
        assertEquals("Select duration", ((android.widget.TextView) durations.getDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Index 1 of the offered durations 15, 30 and 60 is 30 minutes, shown as 30 min.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30 min", ((TextInputLayout) screen.requireView().findViewById(R.id.durationTextInputLayout))
                .getEditText().getText().toString());

        assertTrue(create.isEnabled());
        create.performClick();

        // A design document whose meetings view selects documents of type meeting, so the saved
        // meeting can be queried; the wait below covers a save that finishes after the click.
        Map<String, Object> design = new HashMap<>();
        design.put("_id", "_design/test");
        design.put("views", Collections.singletonMap("meetings",
                Collections.singletonMap("where", Collections.singletonMap("type", "meeting"))));
        event.getEventDatabase().create(design);
        waitFor(() -> !meetings().isEmpty());
        Map<String, Object> meeting = (Map<String, Object>) meetings().get(0).get("value");
        assertEquals("Coffee", meeting.get("title"));
        // The owner is the activated person, and Bob is the one participant.
        assertEquals("person-alice", meeting.get("owner"));
        assertEquals(30, ((Number) meeting.get("duration_minutes")).intValue());
        // The start is tomorrow at 10:30:00.000 in the default time zone, in milliseconds.
        assertEquals(tomorrow.withTime(10, 30, 0, 0).getMillis(), ((Number) meeting.get("start")).longValue());
        assertEquals("person-bob", ((Map<String, Object>) ((List<Object>) meeting.get("participants")).get(0)).get("id"));
    }

    @Test
    public void aTimeAlreadyPastIsRefused() throws Exception {
        // Ten minutes ago: after onTimePicked the date field is blank and create stays disabled,
        // so the past time was not accepted.
        DateTime past = DateTime.now().minusMinutes(10);
        screen.getPresenter().onDatePicked(DateTime.now(), past.getYear(), past.getMonthOfYear(), past.getDayOfMonth());
        screen.getPresenter().onTimePicked(past.getHourOfDay(), past.getMinuteOfHour());
        assertEquals("", ((TextInputLayout) screen.requireView().findViewById(R.id.dateTextInputLayout))
                .getEditText().getText().toString());
        assertFalse(screen.requireView().findViewById(R.id.createButton).isEnabled());
    }

    private void text(int layoutId, String value) {
        ((TextInputLayout) screen.requireView().findViewById(layoutId)).getEditText().setText(value);
        // Idling lets the main-thread work queued by the text change run before the caller checks
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> meetings() throws Exception {
        // Queries the test design view in the event's local database through the Couchbase
        // manager; each returned row carries the document under value.
        Map<String, Object> result = PrireRoApplication.getInstance().getCouchbaseManager()
                .getExistingDatabase(PrireRoApi.getEventLocalDatabaseName(event))
                .queryView("_design/test", "meetings", Collections.emptyMap());
        return (List<Map<String, Object>>) result.get("rows");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls the condition every 20 ms for up to 20 s, idling the main looper each round; the
        // assert fails the test once the deadline has passed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

/*
 * Drives the main activity under Robolectric against a locked event recorded in the me document.
 * It finds the lock and code-form fragments by tag and fills their fields to exercise unlocking
 * and setting or changing the code. Each test first builds its event with lockedEvent, which
 * writes the settings document, registers the event, stores a code when one is given and makes the
 * event active. The activity then opens on the lock screen, or on the first-code form if no code
 * is stored. The helpers waitFor, enter and fill all pump the main looper, because fragment
 * transactions and click results land only once queued main-thread work runs.
 */
package com.prirero.android.lock.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.content.SampleEventFixture;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The event lock: an event whose settings enable it asks for a first code, a locked event asks for
 * its code before its home, and the code is changed from the lock screen through the form that
 * checks the old one and the settings' rules.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLockTest {

    @Before
    public void setAppCode() {
        // Sets the fixture's app-lock state before any activity is built, so each test starts from
        // the same app-lock condition.
        SampleEventFixture.appLockCodeSetJustNow();
    }

    @Test
    public void lockedEventAsksForItsCodeBeforeTheHome() throws Exception {
        // Stores code 1111 for E21, so the wrong code 9999 below must leave the lock in place.
        PrireRoEvent event = lockedEvent("E21", "1111");
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment lock = waitFor(fm, "event_lock_fragment");

        enter(lock, "9999");
        // A wrong code keeps the lock fragment and makes its error view visible.
        assertEquals(View.VISIBLE, lock.requireView().findViewById(R.id.app_lock_error).getVisibility());
        enter(lock, "1111");
        // The right code removes the lock fragment and marks the manager unlocked, while the event
        // still reports locked: unlocking is held by the manager, not written into the event.
        assertNull(fm.findFragmentByTag("event_lock_fragment"));
        assertTrue(EventLockManager.getInstance().isUnlocked());
        assertTrue(event.isLocked());
    }

    @Test
    public void firstCodeIsAskedThenLocksAndUnlocksTheEvent() throws Exception {
        // No code is stored for E23, so the activity shows the code form instead of the lock
        // screen.
        lockedEvent("E23", null);
        FragmentManager fm = Robolectric.buildActivity(PrireRoActivity.class).setup().get().getSupportFragmentManager();
        View form = waitFor(fm, "event_lock_settings").requireView();
        // With no code yet there is nothing old to check, so the old-code field is hidden; fill
        // still writes an empty string into it.
        assertEquals(View.GONE, form.findViewById(R.id.event_lock_old).getVisibility());

        // 3333 in both the new and confirm fields has four characters, meeting min_length 4.
        fill(form, "", "3333", "3333");
        // Saving the first code brings up the lock screen, where that same code then unlocks the
        // event.
        Fragment lock = waitFor(fm, "event_lock_fragment");
        assertEquals("Your new password is saved.", toastAfterSave());
        assertNull(fm.findFragmentByTag("event_lock_settings"));
        enter(lock, "3333");
        assertTrue(EventLockManager.getInstance().isUnlocked());
    }

    @Test
    public void changedCodeMustFollowTheRulesThenIsStored() throws Exception {
        PrireRoEvent event = lockedEvent("E22", "1111");
        FragmentManager fm = Robolectric.buildActivity(PrireRoActivity.class).setup().get().getSupportFragmentManager();
        Fragment lock = waitFor(fm, "event_lock_fragment");
        // The edit-code button on the lock screen opens the same form, this time with the old code
        // 1111 to check.
        lock.requireView().findViewById(R.id.app_lock_edit_code).performClick();
        View view = waitFor(fm, "event_lock_settings").requireView();

        // The 22 typed here has two characters, which fails the length rule, so the form stays
        // open and shows its error.
        fill(view, "1111", "22", "22");
        // Shorter than the settings' minimum of 4.
        TextView error = view.findViewById(R.id.event_lock_new_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("The password needs at least 4 characters.", error.getText().toString());
        fill(view, "1111", "2222", "2222");
        // The save is asynchronous, so the cached me document is re-read for up to 300 rounds of
        // idle plus 10 ms until its lock data holds the new code.
        LockData stored = null;
        for (int i = 0; i < 300; i++) {
            idle();
            stored = MeDoc.getCachedMeDocument().getLockData(event);
            if ("2222".equals(stored.getLockPassword())) break;
            Thread.sleep(10);
        }
        assertEquals("2222", stored.getLockPassword());
        assertEquals("Your new password is saved.", toastAfterSave());
        // The lock fragment fetched before the change now accepts the new code.
        enter(lock, "2222");
        assertTrue(EventLockManager.getInstance().isUnlocked());
    }

    /**
     * Builds an event whose device database holds a settings document enabling a numeric lock with
     * min_length 4, and adds the event to the me document. A lock code is stored only when code is
     * non-null, so null leaves the event without lock data. The event is made active before any
     * test builds the activity.
     */
    private static PrireRoEvent lockedEvent(String eventId, String code) throws Exception {
        EventInfo info = new EventInfo();
        info.setEventId(eventId);
        info.setPersonId("P1");
        PrireRoEvent event = new PrireRoEvent("CODE", "https://node.example", info);
        Map<String, Object> lock = new HashMap<>();
        lock.put("enabled", true);
        lock.put("min_length", 4);
        lock.put("type", "numeric");
        Map<String, Object> settings = new HashMap<>();
        settings.put("_id", "settings");
        settings.put("event_lock", lock);
        event.getDeviceDatabase().create(settings);
        MeDoc meDoc = MeDoc.getMeDocSync();
        meDoc.addEvent(event);
        // Blocking on the save keeps it ordered before the lock code is stored against the event.
        meDoc.save().blockingAwait();
        if (code != null) {
            meDoc.storeLockCode(event, new LockData(code)).blockingGet();
        }
        PrireRoApplication.getInstance().setActiveEvent(event);
        return event;
    }

    /**
     * Polls for a fragment by tag for up to 300 rounds, each idling the main looper and sleeping
     * 10 ms. That is about 3 s plus idle time, after which assertNotNull fails the test if the
     * fragment never appeared.
     */
    private static Fragment waitFor(FragmentManager fm, String tag) throws InterruptedException {
        for (int i = 0; i < 300 && fm.findFragmentByTag(tag) == null; i++) {
            idle();
            Thread.sleep(10);
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        assertNotNull(fragment);
        return fragment;
    }

    private static void enter(Fragment lock, String code) {
        ((EditText) lock.requireView().findViewById(R.id.app_lock_password)).setText(code);
        // The idle below lets the click's queued work finish before the caller asserts.
        lock.requireView().findViewById(R.id.app_lock_unlock).performClick();
        idle();
    }

    private static void fill(View view, String oldCode, String newCode, String confirm) {
        ((EditText) view.findViewById(R.id.event_lock_old)).setText(oldCode);
        ((EditText) view.findViewById(R.id.event_lock_new)).setText(newCode);
        ((EditText) view.findViewById(R.id.event_lock_confirm)).setText(confirm);
        // Passing the same text as newCode and confirm makes the two fields match, so only the
        // form's other rules decide.
        view.findViewById(R.id.event_lock_save).performClick();
        idle();
    }

    /** The toast the save shows, told from the main thread once the form is dismissed. */
    private static String toastAfterSave() throws Exception {
        // Waits through the fixture until some toast has been shown, then returns the latest
        // toast's text.
        SampleEventFixture.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

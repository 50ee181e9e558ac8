/*
 * Installs one event in MeDoc, opens the event list and removes the event through its long-press
 * confirmation dialog. The row is found through its view tag. The dialog is found by tag in the
 * EventListFragment's child fragment manager and confirmed with its positive button. The test
 * polls until the row is gone and then checks that MeDoc no longer holds the event.
 */
package com.prirero.android.eventlist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.eventlist.data.EventRowInfo;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A long press on an installed event of the event list asks for confirmation; confirmed, the event
 * leaves the device and the list.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveInstalledEventTest {

    @Test
    public void confirmedRemovalTakesTheEventOffTheDeviceAndTheList() throws Exception {
        EventInfo info = new EventInfo();
        // nanoTime makes the id unique, so no event left in the shared MeDoc by another test can
        // match this one.
        info.setEventId("E-remove-" + System.nanoTime());
        info.setPersonId("P-remove");
        PrireRoEvent event = new PrireRoEvent("CODE-REMOVE", "https://node.example", info);
        MeDoc meDoc = MeDoc.getMeDocSync();
        meDoc.addEvent(event);
        // The test waits for the save to finish before the activity and list are created.
        meDoc.save().blockingAwait();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        FragmentHelper.addEventListFragment(activity.getSupportFragmentManager(), null);
        waitFor(() -> row(activity, event) != null);

        row(activity, event).performLongClick();
        // Idling runs the transaction that adds the confirmation dialog, so removalDialog can find
        // it.
        idle();
        ((AlertDialog) removalDialog(activity).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> row(activity, event) == null);
        assertFalse(MeDoc.getMeDocSync().getEvents().containsValue(event));
    }

    private static DialogFragment removalDialog(PrireRoActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EventListFragment) {
                // The dialog belongs to the list fragment's child manager rather than the
                // activity's. The method returns null when no EventListFragment is attached.
                return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("remove_installed_event_dialog");
            }
        }
        return null;
    }

    private static View row(PrireRoActivity activity, PrireRoEvent event) {
        ViewGroup rows = activity.findViewById(R.id.eventRows);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            Object tag = rows.getChildAt(i).getTag();
            // Rows are matched through the event stored in their tag; a row whose tag holds no
            // event never equals the event.
            if (tag instanceof EventRowInfo && event.equals(((EventRowInfo) tag).getEvent())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A functional interface for waitFor whose check throws no checked exception.
     */
    private interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        // Polls every 20 ms for up to 15 seconds, running pending main-thread work between checks.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

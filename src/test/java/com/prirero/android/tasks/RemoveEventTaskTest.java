/*
 * Robolectric test of RemoveEventTask.RemoveEventAndResetUiTask. It installs event E9/P9 in the
 * me-document, makes sure its device database exists and puts a value in its settings store, then
 * runs the task and waits for the ACTION_RESET_UI local broadcast. It checks the broadcast reports
 * success for E9, that the me-document no longer holds the event, that opening its local database
 * fails, and that the settings value is gone.
 */
package com.prirero.android.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Removing an installed event deletes its device database and its me-document entry, then tells the UI. */
@RunWith(RobolectricTestRunner.class)
public class RemoveEventTaskTest {

    @Test
    public void removedEventLeavesMeDocAndDeviceAndResetsUi() throws Exception {
        EventInfo info = new EventInfo();
        info.setEventId("E9");
        info.setPersonId("P9");
        PrireRoEvent event = new PrireRoEvent("CODE", "https://node.example", info);
        MeDoc meDoc = MeDoc.getMeDocSync();
        meDoc.addEvent(event);
        meDoc.save().blockingAwait();
        // The device database must exist before removal, or the failing open below would prove
        // nothing.
        assertNotNull(event.getDeviceDatabase());
        // A settings entry for the event, checked at the end to be removed along with it.
        event.getEventSettingsDb().put("pending_app_script", "x");

        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(RemoveEventTask.ACTION_RESET_UI));

        // The task completes asynchronously, hence the polling loop below.
        new RemoveEventTask.RemoveEventAndResetUiTask().safelyExecute(event);
        // At most 500 rounds of 10 ms, about five seconds; each round idles the main looper so the
        // local broadcast is delivered.
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(1, received.size());
        assertTrue(received.get(0).getBooleanExtra(RemoveEventTask.EXTRA_SUCCESS, false));
        assertEquals("E9", received.get(0).getStringExtra(RemoveEventTask.EXTRA_EVENT_ID));
        assertNull(MeDoc.getMeDocSync().getEvent("E9", "P9"));
        try {
            // Opening the event's local database by name through the local server must throw
            // DatabaseAccessException once it has been deleted.
            new PrireRoServer(PrireRoApi.LOCAL_SCHEME, PrireRoApi.LOCAL_HOST, PrireRoApi.LOCAL_PORT,
                    Collections.<String, String>emptyMap()).openLocalDatabase(PrireRoApi.getEventLocalDatabaseName(event), false);
            fail("the device database still exists");
        } catch (DatabaseAccessException expected) {
        }
        assertNull(event.getEventSettingsDb().get("pending_app_script"));
    }
}

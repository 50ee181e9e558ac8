/*
 * Registers an anonymous SimpleDelayedAppReloadReceiver for settings on the application's
 * LocalBroadcastManager and counts its onReloadTriggered calls. Robolectric's main-looper clock
 * drives the timing. Three broadcasts are sent: a settings change, a general reload, and another
 * settings change 100 ms later. They must give no reload at once and exactly one reload after 400
 * ms more.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;

/** A burst of reload broadcasts reaches a delayed receiver (the blocks' reload) as one reload. */
@RunWith(RobolectricTestRunner.class)
public class DelayedReloadTest {

    @Test
    public void burstOfBroadcastsGivesOneReload() {
        // A one-element array, so the anonymous receiver can increment it.
        int[] reloads = {0};
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(PrireRoApplication.getInstance());
        manager.registerReceiver(new SimpleDelayedAppReloadReceiver() {
            @Override
            public void onReloadTriggered() {
                reloads[0]++;
            }
        }, new AppReloadFilter("settings"));

        manager.sendBroadcast(BaseAppReloadReceiver.documentChangedIntent("settings", new HashMap<>()));
        manager.sendBroadcast(BaseAppReloadReceiver.reloadIntent());
        // Advances the looper clock by 100 ms before the third broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        manager.sendBroadcast(BaseAppReloadReceiver.documentChangedIntent("settings", new HashMap<>()));
        // idle() runs only tasks that are already due, so a reload scheduled for later stays
        // queued and the count is still 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reloads[0]);

        // At this point 500 ms have passed since the first broadcast, and the burst must have
        // produced exactly one reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, reloads[0]);
    }
}

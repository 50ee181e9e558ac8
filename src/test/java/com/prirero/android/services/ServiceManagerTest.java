/*
 * Robolectric tests of ServiceManager, built on the test application. They check three behaviours:
 * the beacons dispatcher's start and stop are idempotent and reported to listeners once per
 * change, and the manager counts as sleeping whenever no activity is in the started state. They
 * also check that flushes requested before any replicator is set are queued, collapsed per stream
 * type and handed over in request order once one is set.
 */
package com.prirero.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prirero.android.models.ReplStreamType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    @Test
    public void beaconsDispatcherStartsAndStopsOnce() {
        ServiceManager manager = new ServiceManager(RuntimeEnvironment.getApplication());
        List<String> changes = new ArrayList<>();
        manager.addBeaconsDispatcherListener(new ServiceManager.BeaconsDispatcherListener() {
            @Override public void onBeaconsDispatcherStarted() { changes.add("started"); }
            @Override public void onBeaconsDispatcherStopped() { changes.add("stopped"); }
        });
        assertTrue(manager.isBeaconsDispatcherStopped());

        manager.startBeaconsDispatcherService();
        // The second start must not fire a second started callback; the list compared at the end
        // would then hold three entries.
        manager.startBeaconsDispatcherService();
        assertTrue(manager.isBeaconsDispatcherStarted());
        assertFalse(manager.isBeaconsDispatcherStopped());

        manager.stopBeaconsDispatcherService();
        // Same for stopping: a repeated stop adds no second stopped entry.
        manager.stopBeaconsDispatcherService();
        assertTrue(manager.isBeaconsDispatcherStopped());
        assertEquals(Arrays.asList("started", "stopped"), changes);
    }

    @Test
    public void sleepsWhileNoActivityIsStarted() {
        ServiceManager manager = new ServiceManager(RuntimeEnvironment.getApplication());
        assertTrue(manager.isSleeping());

        // The activity is only created and started, not resumed; started alone must be enough to
        // end sleeping.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start();
        assertFalse(manager.isSleeping());

        // Stopping the only started activity brings the manager back to sleeping.
        controller.stop();
        assertTrue(manager.isSleeping());
    }

    @Test
    public void flushesRequestedBeforeTheReplicatorRegisteredAreHandedOverOnce() {
        ServiceManager manager = new ServiceManager(RuntimeEnvironment.getApplication());
        List<ReplStreamType> flushed = new ArrayList<>();
        manager.flushReplication(ReplStreamType.UPSTREAM);
        // The repeated UPSTREAM request is expected to collapse into one flush, so two streams
        // come out, not three.
        manager.flushReplication(ReplStreamType.UPSTREAM);
        manager.flushReplication(ReplStreamType.PERSONAL);

        // Setting the replicator drains the queue at once; the assertion follows with no waiting
        // or looper idling.
        manager.setReplicator(new ServiceManager.Replicator() {
            @Override public void flush(ReplStreamType streamType) { flushed.add(streamType); }
            @Override public void onOnlineOnlyChanged() { }
        });

        assertEquals(Arrays.asList(ReplStreamType.UPSTREAM, ReplStreamType.PERSONAL), flushed);
        // Draining also empties the queue, so the same flushes are not handed over a second time.
        assertTrue(manager.getPendingFlushes().isEmpty());
    }
}

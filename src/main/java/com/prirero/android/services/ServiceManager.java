package com.prirero.android.services;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.utils.PrireRoLog;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's background work seen from the screens and scripts:
 * - sleeping: no activity of the app is started (the app is in the background);
 * - replication: flush requests for the active event's replication streams, handed to the
 *   Replicator of the database layer; requests made while none is registered are kept (once per
 *   stream) and handed over when it registers;
 * - the beacons dispatcher: started / stopped, with listeners told of each change.
 */
public class ServiceManager {

    private static final String TAG = "ServiceManager";

    /**
     * Runs the replications of the active event (the database layer implements it).
     */
    public interface Replicator {
        /**
         * Starts (or restarts) the one-shot catch-up of the given stream of the active event.
         */
        void flush(ReplStreamType streamType);

        /**
         * The active event's "replicate only when online (Wi-Fi)" setting changed: the running
         * replications must follow it.
         */
        void onOnlineOnlyChanged();
    }

    /**
     * Told when the beacons dispatcher starts or stops (e.g. to answer the scripts that asked).
     */
    public interface BeaconsDispatcherListener {
        void onBeaconsDispatcherStarted();

        void onBeaconsDispatcherStopped();
    }

    private static ServiceManager instance;

    private final Set<ReplStreamType> pendingFlushes = EnumSet.noneOf(ReplStreamType.class);
    private final List<BeaconsDispatcherListener> beaconsListeners = new CopyOnWriteArrayList<>();
    private Replicator replicator;
    private int startedActivities;
    private boolean beaconsDispatcherStarted;

    @VisibleForTesting
    ServiceManager(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new SleepTracker());
        }
    }

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager(PrireRoApplication.getInstance());
        }
        return instance;
    }

    /**
     * True while no activity of the app is started.
     */
    public synchronized boolean isSleeping() {
        return startedActivities == 0;
    }

    // ---- replication

    /**
     * Registers the replicator and hands it the flushes requested before.
     */
    public void setReplicator(Replicator replicator) {
        final Set<ReplStreamType> toFlush;
        synchronized (this) {
            this.replicator = replicator;
            if (replicator == null) {
                return;
            }
            toFlush = EnumSet.copyOf(pendingFlushes);
            pendingFlushes.clear();
        }
        for (ReplStreamType streamType : toFlush) {
            flushNow(replicator, streamType);
        }
    }

    public void flushReplication(ReplStreamType streamType) {
        if (streamType == null) {
            return;
        }
        final Replicator current;
        synchronized (this) {
            current = replicator;
            if (current == null) {
                pendingFlushes.add(streamType);
                return;
            }
        }
        flushNow(current, streamType);
    }

    /**
     * Flushes every stream of the active event.
     */
    public void flushReplications() {
        for (ReplStreamType streamType : ReplStreamType.values()) {
            flushReplication(streamType);
        }
    }

    public void onOnlineOnlyChanged() {
        final Replicator current;
        synchronized (this) {
            current = replicator;
        }
        if (current != null) {
            current.onOnlineOnlyChanged();
        }
    }

    @VisibleForTesting
    synchronized Set<ReplStreamType> getPendingFlushes() {
        return EnumSet.copyOf(pendingFlushes);
    }

    private void flushNow(Replicator current, ReplStreamType streamType) {
        try {
            current.flush(streamType);
        } catch (RuntimeException e) {
            PrireRoLog.e(TAG, "Unable to flush replication " + streamType.id, e);
        }
    }

    // ---- beacons dispatcher

    public void addBeaconsDispatcherListener(BeaconsDispatcherListener listener) {
        if (listener != null && !beaconsListeners.contains(listener)) {
            beaconsListeners.add(listener);
        }
    }

    public void removeBeaconsDispatcherListener(BeaconsDispatcherListener listener) {
        beaconsListeners.remove(listener);
    }

    public synchronized boolean isBeaconsDispatcherStarted() {
        return beaconsDispatcherStarted;
    }

    public synchronized boolean isBeaconsDispatcherStopped() {
        return !beaconsDispatcherStarted;
    }

    /**
     * Starting a started dispatcher does nothing (listeners are not told again).
     */
    public void startBeaconsDispatcherService() {
        synchronized (this) {
            if (beaconsDispatcherStarted) {
                return;
            }
            beaconsDispatcherStarted = true;
        }
        PrireRoLog.i(TAG, "Beacons dispatcher started");
        for (BeaconsDispatcherListener listener : beaconsListeners) {
            listener.onBeaconsDispatcherStarted();
        }
    }

    /**
     * Stopping a stopped dispatcher does nothing (listeners are not told again).
     */
    public void stopBeaconsDispatcherService() {
        synchronized (this) {
            if (!beaconsDispatcherStarted) {
                return;
            }
            beaconsDispatcherStarted = false;
        }
        PrireRoLog.i(TAG, "Beacons dispatcher stopped");
        for (BeaconsDispatcherListener listener : beaconsListeners) {
            listener.onBeaconsDispatcherStopped();
        }
    }

    private class SleepTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            synchronized (ServiceManager.this) {
                startedActivities++;
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            synchronized (ServiceManager.this) {
                if (startedActivities > 0) {
                    startedActivities--;
                }
            }
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}

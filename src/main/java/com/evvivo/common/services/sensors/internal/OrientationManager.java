/*
 * Fans orientation, rotation and accuracy updates out to registered listeners, and keeps the
 * sensor worker running only while the manager is started and has at least one listener. The
 * constructor picks the rotation-vector source when the device reports a gyroscope and the
 * compass-accelerometer source otherwise. The listener list is copy-on-write, so the worker
 * thread's dispatch loops iterate a snapshot while listeners are added or removed elsewhere.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @exclude
 */
final class OrientationManager {
    private final List<OrientationListener> listeners = new CopyOnWriteArrayList<>();
    private final SensorInstanceManager sensorInstance;

    /**
     * Both sensor sources pass this to registerListener as the sampling rate.
     */
    final int mode;

    private State state = State.INITIALIZED;

    OrientationManager(@NonNull Context context, @Marker int mode) {
        this.mode = mode;

        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
            sensorInstance = new RotationVectorManager(context, this);
        } else {
            sensorInstance = new CompassAccelerometerManager(context, this);
        }
    }

    void start() {
        state = State.STARTED;

        if (!listeners.isEmpty()) {
            sensorInstance.startWorker();
        }
    }

    void stop() {
        state = State.STOPPED;

        if (!listeners.isEmpty()) {
            sensorInstance.stopWorker();
        }
    }

    /**
     * Only clears listeners; a worker that is still running keeps dispatching to the now empty
     * list.
     */
    void destroy() {
        state = State.DESTROYED;

        listeners.clear();
    }

    void addListener(@NonNull OrientationListener listener) {
        //start worker only if the worker is currently inactive
        if (listeners.isEmpty() && state == State.STARTED) {
            sensorInstance.startWorker();
        }

        // Duplicates are kept, so adding one listener twice delivers each update twice, and
        // removeListener then drops one copy.
        listeners.add(listener);
    }

    void removeListener(@NonNull OrientationListener listener) {
        listeners.remove(listener);

        // Stops the worker when the last listener leaves while the manager is started; if no
        // worker exists, stopWorker only unregisters sensors.
        if (listeners.isEmpty() && state == State.STARTED) {
            sensorInstance.stopWorker();
        }
    }

    void dispatchOrientation(float[] orientation) {
        for (OrientationListener listener : listeners) {
            listener.onDeviceOrientationChanged(orientation);
        }
    }

    void dispatchRotation(float[] rotation) {
        for (OrientationListener listener : listeners) {
            listener.onDeviceRotationChanged(rotation);
        }
    }

    void dispatchAccuracy(int accuracy) {
        for (OrientationListener listener : listeners) {
            listener.onAccuracyChanged(accuracy);
        }
    }

    /**
     * Has no members and only source retention, so it merely tags the constructor's mode parameter
     * in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Marker {
    }

    enum State {
        INITIALIZED, STARTED, STOPPED, DESTROYED
    }

}

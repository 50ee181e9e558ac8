/*
 * Exposes device motion as a PlatformService. initialize builds an OrientationManager at game
 * sampling rate and a native-backed motion listener, and returns that listener's pointer. start
 * and stop attach or detach every known listener, and teardown destroys both objects. initialize
 * must run first: start, stop and teardown skip their work while orientationManager is null, and
 * addListener and removeListener need the listeners set that initialize creates.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.SensorManager;

import com.evvivo.common.PlatformService;

import java.util.HashSet;

public class SensorService implements PlatformService {
    public static final String SERVICE_NAME = "device_motion";

    private final SensorServiceListener listener;
    private final Context context;
    private OrientationManager orientationManager;
    private AndroidDeviceMotionInterface deviceMotion;
    private HashSet<OrientationListener> listeners;

    private State state = State.STOPPED;

    public SensorService(Context context, SensorServiceListener listener) {
        this.listener = listener;
        this.context = context;
    }


    @Override
    public long initialize(long cCoreInstancePtr) {
        orientationManager = new OrientationManager(context, SensorManager.SENSOR_DELAY_GAME);
        deviceMotion = new AndroidDeviceMotionInterface();
        listeners = new HashSet<>();
        listeners.add(deviceMotion);

        return deviceMotion.getNativePtr();
    }

    @Override
    public void teardown() {
        if (orientationManager != null) {
            orientationManager.destroy();
            deviceMotion.destroyNative();
        }
    }

    @Override
    public boolean start() {
        if (orientationManager != null) {
            state = State.STARTED;
            // Starting the manager first means no worker runs while its list is empty; the first
            // addListener below then starts the worker, and later calls only append.
            orientationManager.start();
            for (OrientationListener listener : listeners) {
                orientationManager.addListener(listener);
            }
        }
        if (listener != null) {
            listener.onSensorServiceStarted();
        }
        // Returns true even when initialize has not run, and notifies the listener either way.
        return true;
    }

    @Override
    public void stop() {
        if (orientationManager != null) {
            state = State.STOPPED;
            // Stopping the manager first stops the worker; the removals that follow see a STOPPED
            // manager and do not stop it again.
            orientationManager.stop();
            for (OrientationListener listener : listeners) {
                orientationManager.removeListener(listener);
            }
        }
        if (listener != null) {
            listener.onSensorServiceStopped();
        }
    }

    @Override
    public boolean isStarted() {
        return state.equals(State.STARTED);
    }


    public void addListener(OrientationListener listener) {
        listeners.add(listener);
        if (state == State.STARTED) {
            orientationManager.addListener(listener);
        }
    }

    public void removeListener(OrientationListener listener) {
        listeners.remove(listener);
        if (state == State.STARTED) {
            orientationManager.removeListener(listener);
        }
    }
}

/*
 * Turns raw orientation-sensor events into display-rotation notifications. On each sensor callback
 * it reads the current display rotation and, only when this differs from the last one seen, passes
 * it to every registered listener; start and stop switch the events on and off.
 */
package com.evvivo.common.orientation.internal;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;

import java.util.HashSet;

public class OrientationTracker extends OrientationEventListener {

    private Activity activity;
    private HashSet<OrientationListener> listeners;
    /**
     * Starts at 0, the value of Surface.ROTATION_0, so while the display stays at rotation 0
     * nothing is reported until the rotation first changes.
     */
    private int lastRotation;

    public OrientationTracker(final Context context, final int orientation) {
        super(context, orientation);
        // The context must be an Activity, because its window manager supplies the display
        // rotation; any other Context throws ClassCastException here.
        this.activity = (Activity) context;
        this.listeners = new HashSet<>();
    }

    // the listener receives the current rotation immediately
    public void addListener(final OrientationListener listener) {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        listener.onRotationChanged(display.getRotation());
        listeners.add(listener);
    }

    public void removeListener(final OrientationListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onOrientationChanged(int angle) {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        int newRotation = display.getRotation();
        if (newRotation != lastRotation) {
            lastRotation = newRotation;
            for (OrientationListener listener : listeners) {
                if (listener != null)
                    listener.onRotationChanged(newRotation);
            }
        }
    }


    public void stop() {
        disable();
    }

    public void start() {
        enable();
    }
}

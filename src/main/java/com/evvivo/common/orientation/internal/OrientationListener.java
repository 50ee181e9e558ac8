package com.evvivo.common.orientation.internal;

/**
 * Receives the display rotation (Surface.ROTATION_*) from an OrientationTracker. Listeners
 * implement setDisplayRotation; the tracker calls onRotationChanged, which passes it on.
 */
public interface OrientationListener {

    void setDisplayRotation(int displayRotation);

    default void onRotationChanged(int rotation) {
        setDisplayRotation(rotation);
    }
}

package com.evvivo.common.services.sensors.internal;

import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.jni.internal.PeerHandles;

/**
 * The core's side of the device-motion service: it listens to the orientation manager and keeps
 * the latest device orientation, rotation and accuracy for the core to read. The peer lives as
 * long as the service (made in initialize, freed in teardown).
 */
class AndroidDeviceMotionInterface implements OrientationListener, NativeBinding {

    private final float[] orientation = new float[16];
    private final float[] rotation = new float[16];
    private volatile int accuracy = -1;
    private volatile boolean hasData;
    private long nativePtr;

    AndroidDeviceMotionInterface() {
        createNative();
    }

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    @Override
    public void createNative() {
        if (nativePtr == 0) {
            nativePtr = PeerHandles.next();
        }
    }

    @Override
    public void destroyNative() {
        nativePtr = 0;
    }

    @Override
    public void onDeviceOrientationChanged(float[] orientationMatrix) {
        synchronized (orientation) {
            System.arraycopy(orientationMatrix, 0, orientation, 0, orientation.length);
        }
        hasData = true;
    }

    @Override
    public void onDeviceRotationChanged(float[] rotationMatrix) {
        synchronized (rotation) {
            System.arraycopy(rotationMatrix, 0, rotation, 0, rotation.length);
        }
    }

    @Override
    public void onAccuracyChanged(int accuracy) {
        this.accuracy = accuracy;
    }

    /** A copy of the latest orientation matrix, or null before the first reading. */
    float[] getOrientation() {
        if (!hasData) {
            return null;
        }
        synchronized (orientation) {
            return orientation.clone();
        }
    }

    /** A copy of the latest rotation matrix, or null before the first reading. */
    float[] getRotation() {
        if (!hasData) {
            return null;
        }
        synchronized (rotation) {
            return rotation.clone();
        }
    }

    /** The last sensor accuracy, -1 before any report. */
    int getAccuracy() {
        return accuracy;
    }
}

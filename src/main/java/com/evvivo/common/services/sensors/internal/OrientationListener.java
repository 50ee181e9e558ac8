package com.evvivo.common.services.sensors.internal;

/**
 * Receives the device's orientation from the sensor worker thread. The arrays are 4x4 matrices
 * (16 floats, column-major) that the worker overwrites on its next step: copy what you keep.
 */
public interface OrientationListener {

    void onDeviceOrientationChanged(float[] orientationMatrix);

    void onDeviceRotationChanged(float[] rotationMatrix);

    /** One of SensorManager.SENSOR_STATUS_*. */
    void onAccuracyChanged(int accuracy);
}

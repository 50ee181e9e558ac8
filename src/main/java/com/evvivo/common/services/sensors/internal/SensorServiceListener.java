package com.evvivo.common.services.sensors.internal;

/**
 * Told when the device-motion service starts and stops.
 */
public interface SensorServiceListener {

    void onSensorServiceStarted();

    void onSensorServiceStopped();
}

/*
 * Supplies orientation from the magnetometer and accelerometer on devices without a gyroscope. Two
 * sensor listeners, registered at the rate in manager.mode, hand each raw reading to a
 * CompassSensorWorker. That worker runs on its own thread, smooths the latest pair with a low-pass
 * filter and turns them into a rotation matrix for the base worker loop. Only magnetometer
 * accuracy changes reach the manager, and only when they differ from the last one forwarded.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import androidx.annotation.NonNull;

final class CompassAccelerometerManager extends SensorInstanceManager {
    private static final String TAG = "CompassAccelerometerMng";

    /**
     * Starts at -1, so the first accuracy reported is forwarded unless it is itself -1.
     */
    private int lastAccuracy = -1;

    CompassAccelerometerManager(@NonNull Context context, @NonNull OrientationManager manager) {
        super(context, manager);
    }

    @Override
    protected void unregisterSensors() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(magnetometerListener);
            sensorManager.unregisterListener(accelerometerListener);
        }
    }

    @NonNull
    @Override
    protected SensorWorker createWorker(@NonNull Context context,
                                        @NonNull OrientationManager manager) {
        return new CompassSensorWorker(context, manager);
    }

    @Override
    protected void registerSensors() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {

            // manager.mode is passed as the sampling rate; SensorService supplies
            // SensorManager.SENSOR_DELAY_GAME.
            sensorManager.registerListener(magnetometerListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    manager.mode);
            sensorManager.registerListener(accelerometerListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    manager.mode);
        }
    }

    private SensorEventListener magnetometerListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (accuracy != lastAccuracy) {
                lastAccuracy = accuracy;

                manager.dispatchAccuracy(accuracy);
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Read once into a local so the null check and the cast act on one reference even if
            // stopWorker clears the field in between; the cast holds because createWorker only
            // returns CompassSensorWorker.
            SensorWorker worker = CompassAccelerometerManager.this.worker;
            if (worker != null) {
                ((CompassSensorWorker) worker).setMagnetometer(event.values);
            } else {
                Log.w(TAG, "Sensor Worker is not available.");
            }
        }
    };

    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorWorker worker = CompassAccelerometerManager.this.worker;
            // Both listeners pass the event's values array by reference without copying, so the
            // worker reads whatever the array holds at its next pass.
            if (worker != null) {
                ((CompassSensorWorker) worker).setAccelerometer(event.values);
            } else {
                Log.w(TAG, "Sensor Worker is not available.");
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    static class CompassSensorWorker extends SensorInstanceManager.SensorWorker {
        /**
         * Static, so every CompassSensorWorker shares this single filter.
         */
        private static final LowPassFilter lowPassFilter = new LowPassFilter(25);

        /**
         * Sixteen elements give the 4x4 form, matching the 16-element rotationMatrix that run()
         * uses with android.opengl.Matrix.
         */
        private final float[] inclinationMatrix = new float[16];
        private float[] accelerometer;
        private float[] magnetometer;
        /**
         * gravity and geomagnetic keep the filtered vectors across loop passes and feed
         * getRotationMatrix, while accelerometer and magnetometer hold the latest raw arrays.
         */
        private float[] gravity = new float[3];
        private float[] geomagnetic = new float[3];

        CompassSensorWorker(@NonNull Context context, @NonNull OrientationManager manager) {
            super(context, manager);
        }

        @Override
        boolean updateRotationMatrix() {
            // Returns false until both sensors have delivered once. After that, every call
            // recomputes the matrix, even when no new reading has arrived since the last pass.
            if (accelerometer != null && magnetometer != null) {
                // this lowpass filter will remove noise
                lowPassFilter.filter(accelerometer, gravity);
                lowPassFilter.filter(magnetometer, geomagnetic);
                // this calculates the rotation matrix and inclination matrix based on the gravity and geomagnetic vector
                SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
                return true;
            }
            return false;
        }

        void setMagnetometer(float[] magnetometer) {
            this.magnetometer = magnetometer;
        }

        void setAccelerometer(float[] accelerometer) {
            this.accelerometer = accelerometer;
        }
    }
}

/*
 * Supplies orientation from the rotation-vector sensor on devices that report a gyroscope. One
 * listener, registered at manager.mode, hands each reading to a RotationVectorWorker, whose
 * updateRotationMatrix converts it into the 4x4 matrix that the base worker loop transforms and
 * dispatches. The listener forwards accuracy changes to the manager only when they differ from the
 * last one.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import androidx.annotation.NonNull;

final class RotationVectorManager extends SensorInstanceManager {
    private static final String TAG = "RotationVectorManager";

    /**
     * Starts at -1, so the first accuracy reported is forwarded unless it is itself -1.
     */
    private int lastAccuracy = -1;

    RotationVectorManager(@NonNull Context context, @NonNull OrientationManager manager) {
        super(context, manager);
    }

    @Override
    protected void unregisterSensors() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @NonNull
    @Override
    protected SensorWorker createWorker(@NonNull Context context, @NonNull OrientationManager manager) {
        return new RotationVectorWorker(context, manager);
    }

    @Override
    protected void registerSensors() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.registerListener(sensorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                    manager.mode);
        }
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (accuracy != lastAccuracy) {
                lastAccuracy = accuracy;

                manager.dispatchAccuracy(accuracy);
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Read once into a local so the null check and the cast see one reference even if
            // stopWorker clears the field concurrently; the cast holds because createWorker
            // returns RotationVectorWorker.
            SensorWorker worker = RotationVectorManager.this.worker;
            if (worker != null) {
                ((RotationVectorWorker) worker).setRotationVector(event.values);
            } else {
                Log.w(TAG, "Sensor Worker is not available.");
            }
        }
    };

    static class RotationVectorWorker extends SensorInstanceManager.SensorWorker {
        private float[] rotationVector;

        /**
         * Private, yet createWorker can call it because an enclosing class may use a nested
         * class's private members.
         */
        private RotationVectorWorker(@NonNull Context context, @NonNull OrientationManager manager) {
            super(context, manager);
        }

        /**
         * Keeps the event's array by reference, without copying.
         */
        void setRotationVector(float[] rotationVector) {
            this.rotationVector = rotationVector;
        }

        @Override
        boolean updateRotationMatrix() {
            // Read once so the null check and getRotationMatrixFromVector use the same array;
            // returns false only until the first event arrives.
            float[] rotationVector = this.rotationVector;
            if (rotationVector != null) {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
                return true;
            }

            return false;
        }
    }
}

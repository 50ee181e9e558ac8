/*
 * Base for the two sensor sources, pairing Android sensor registration with a SensorWorker thread
 * that turns the latest readings into matrices for the OrientationManager. startWorker creates and
 * starts the thread before registering listeners, so incoming events find a worker. stopWorker
 * reverses the order: it unregisters first, then interrupts and joins the thread before clearing
 * the reference. Subclasses supply registration, unregistration and a worker whose
 * updateRotationMatrix fills rotationMatrix.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvivo.common.camera.internal.CameraOrientation;
import com.evvivo.common.rendering.internal.GlobalTicker;

abstract class SensorInstanceManager {

    /**
     * Set by startWorker and cleared by stopWorker on the caller's thread, and read by the sensor
     * callbacks; null before startWorker and after stopWorker.
     */
    @Nullable
    SensorWorker worker;
    protected final Context context;
    final OrientationManager manager;

    SensorInstanceManager(@NonNull Context context, @NonNull OrientationManager manager) {
        this.context = context;
        this.manager = manager;
    }

    void startWorker() {
        worker = createWorker(context, manager);
        worker.start();
        registerSensors();
    }

    void stopWorker() {
        unregisterSensors();

        if (worker != null) {
            worker.interrupt();
            try {
                // Waits for run() to leave its loop; if the wait is interrupted, the thread may
                // still be running, yet the reference is cleared anyway.
                worker.join();
            } catch (InterruptedException e) {
                Log.e("SensorInstanceManager", "Stopping the SensorWorker was interrupted.", e);
            }
            worker = null;
        }
    }

    protected abstract void registerSensors();

    protected abstract void unregisterSensors();

    @NonNull
    protected abstract SensorWorker createWorker(@NonNull Context context, @NonNull OrientationManager manager);

    public static abstract class SensorWorker extends Thread {
        private final OrientationManager manager;
        private final Context context;
        private float[] scratch = new float[16];
        private float[] result = new float[16];
        // Volatile: set by interrupt() on another thread and read in the busy loop of run().
        private volatile boolean stopped = false;

        float[] rotationMatrix = new float[16];

        SensorWorker(@NonNull Context context, @NonNull OrientationManager manager) {
            super("SensorEventProcessor");

            this.context = context;
            this.manager = manager;
        }

        @Override
        public void interrupt() {
            super.interrupt();

            // Setting stopped is what ends run(), which never checks the thread's interrupt flag.
            this.stopped = true;
        }

        @Override
        public void run() {
            // Loops without sleeping, including the continue path while no readings exist yet. The
            // loop ends on interrupt() or once GlobalTicker stops running. A finished thread
            // cannot be restarted, so only a new startWorker resumes updates.
            while (!stopped) {
                if (!updateRotationMatrix()) {
                    continue;
                }
                // now we have the rotation matrix of the sensor chip to the earth frame of reference

                // this rotates the matrix by 90 degrees around the x axis
                android.opengl.Matrix.setRotateM(scratch, 0, 90F, 1F, 0F, 0F);
                android.opengl.Matrix.multiplyMM(result, 0, rotationMatrix, 0, scratch, 0);

                // Listeners receive the result array itself, which is overwritten just below for
                // the rotation matrix, so a listener that keeps it sees later contents.
                manager.dispatchOrientation(result);

                // the rotation matrix is rotated again by 180 degrees around the x axis
                android.opengl.Matrix.setRotateM(scratch, 0, 180F, 1F, 0F, 0F);
                android.opengl.Matrix.multiplyMM(result, 0, scratch, 0, rotationMatrix, 0);

                if (!CameraOrientation.isPortrait(context)) {
                    // if device is in landscape mode, "natural" rotation is calculated differently
                    android.opengl.Matrix.setRotateM(scratch, 0, -90F, 0f, 0F, 1F);
                    android.opengl.Matrix.multiplyMM(result, 0, scratch, 0, result, 0);
                }
                manager.dispatchRotation(result);

                if (!GlobalTicker.INSTANCE.isRunning()) {
                    break;
                }
            }
        }

        abstract boolean updateRotationMatrix();
    }
}

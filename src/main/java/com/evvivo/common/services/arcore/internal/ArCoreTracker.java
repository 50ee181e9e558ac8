package com.evvivo.common.services.arcore.internal;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * World tracking through ARCore, for the "ar_kit_core" service. Tracking runs only on a device
 * with the ARCore service installed: elsewhere canStartTracking is false and start leaves the
 * tracker idle. Its peer is in the core's native library (see ArCoreInterface).
 */
final class ArCoreTracker extends ArCoreInterface {

    static final String ARCORE_PACKAGE = "com.google.ar.core";

    @NonNull
    private final Activity activity;
    private final int servicePtr;
    private boolean trackingEnabled = true;
    private boolean tracking;
    private int textureId;
    private int width;
    private int height;

    ArCoreTracker(@NonNull Activity activity, int servicePtr) {
        this.activity = activity;
        this.servicePtr = servicePtr;
    }

    /** Whether the device has ARCore, without which there is nothing to track with. */
    static boolean isArCoreInstalled(@NonNull Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(ARCORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void start() {
        if (!tracking && canStartTracking()) {
            tracking = true;
            trackingStarted();
        }
    }

    void pause() {
        if (tracking) {
            tracking = false;
            trackingStopped();
        }
    }

    void setRenderToTextureId(int renderToTextureId) {
        setRenderToTextureIdInternal(renderToTextureId);
    }

    @Override
    void surfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
        setFrameSize(width, height);
    }

    @Override
    void update() {
        // Frames come from the ARCore session of the device; without tracking there is none.
    }

    @Override
    boolean canStartTracking() {
        return trackingEnabled && isArCoreInstalled(activity);
    }

    @Override
    void setTrackingEnabled(boolean enabled) {
        trackingEnabled = enabled;
        if (!enabled) {
            pause();
        }
    }

    @Override
    void resetTracking() {
        resetTrackingState();
    }

    @Override
    void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    @Nullable
    @Override
    float[] convertScreenCoordinateToPointCloudCoordinate(float x, float y) {
        // Only a tracking session has a point cloud to hit.
        return null;
    }

    @Override
    boolean addTrackingAnchor() {
        return tracking;
    }
}

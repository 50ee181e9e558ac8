package com.evvivo.common.camera.internal;

/**
 * Told when the device camera opens, fails to open, or is released.
 */
public interface CameraCallback {

    void onCameraOpen();

    void onCameraOpenAbort();

    void onCameraReleased();
}

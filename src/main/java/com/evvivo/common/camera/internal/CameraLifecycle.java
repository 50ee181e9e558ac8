package com.evvivo.common.camera.internal;

/**
 * How the core drives a device camera: it binds its peer (createNativeInterface), starts and
 * stops the camera, and destroys it at the end.
 */
public interface CameraLifecycle {

    /** Makes the camera's peer for the core at instance; returns the peer's pointer. */
    long createNativeInterface(long instance);

    /** Opens the camera and starts its preview; false when it could not. */
    boolean startCamera();

    void stopCamera();

    void destroy();
}

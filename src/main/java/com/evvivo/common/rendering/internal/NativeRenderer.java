package com.evvivo.common.rendering.internal;

/**
 * The native core's renderer, driven by GlRenderer on the GL thread.
 */
public interface NativeRenderer {

    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height, int displayRotation);

    void onDrawFrame();

    void onUpdate();

    void onPause();

    void onResume();

    void destroy();
}

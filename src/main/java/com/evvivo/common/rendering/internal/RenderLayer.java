package com.evvivo.common.rendering.internal;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Java content drawn by GlRenderer on top of the native content, on the GL thread.
 */
public interface RenderLayer {

    void onDrawFrame(GL10 gl);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onSurfaceCreated(GL10 gl, EGLConfig config);

    /** Updates the layer's logic (every frame, unless logic updates are driven separately). */
    void onUpdate();
}

/*
 * Forwards GLSurfaceView callbacks to a native renderer first and then to each registered Java
 * render layer, in the order they were added. Each frame clears colour and depth, runs the logic
 * update inline unless separated updates are on, then draws native content before the Java layers,
 * so the layers draw over it. Pause and destroy run the native call on a short-lived thread and
 * block until it ends. The context must be an Activity, because surface changes read the display
 * rotation through it.
 */
package com.evvivo.common.rendering.internal;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Process;

import com.evvivo.common.rendering.RenderExtension;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer, RenderExtension {

    /**
     * Render layers in insertion order; the draw, update, surface-created and surface-changed
     * passes all walk this list front to back.
     */
    private List<RenderLayer> extensions;
    private final NativeRenderer nativeRenderer;
    private final Context context;
    /**
     * When true, onDrawFrame skips onUpdate, so logic updates run only when something else calls
     * onUpdate.
     */
    private boolean renderLogicSeparated;

    public GlRenderer(final NativeRenderer nativeRenderer, final RenderExtension renderExtension, final Context context, final boolean useSeparatedRenderAndLogicUpdates){
        this.context = context;
        this.renderLogicSeparated = useSeparatedRenderAndLogicUpdates;
        extensions = new ArrayList<RenderLayer>();
        this.nativeRenderer = nativeRenderer;
        // A null extension is ignored by addExtension, so callers may pass none.
        addExtension(renderExtension);
    }

    public void removeExtension(final RenderLayer extension) {
        extensions.remove(extension);
    }

    @Override
    public void onDrawFrame(final GL10 unused) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClearDepthf(1.0f);
        GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // In the default mode, logic is stepped once per drawn frame, just before the native draw.
        if (!renderLogicSeparated) {
            onUpdate();
        }

        // Native content is drawn first, so Java layers composite on top of it.
        nativeRenderer.onDrawFrame();

        // Draw all java extensions
        for (final RenderLayer extension : extensions) {
            extension.onDrawFrame(unused);
        }
    }

    @Override
    public void onPause() {
        final Thread pauseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (nativeRenderer != null) {
                    nativeRenderer.onPause();
                }
            }
        });
        pauseThread.start();
        try {
            // This blocks the caller until native pause finishes; if interrupted, the trace is
            // printed and onPause returns without waiting.
            if (pauseThread.isAlive()) {
                pauseThread.join();
            }
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        nativeRenderer.onResume();
    }

    @Override
    public void onSurfaceChanged(final GL10 unused, final int width, final int height) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The cast fails with ClassCastException if the context is not an Activity.
        nativeRenderer.onSurfaceChanged(width, height, ((Activity) context).getWindowManager().getDefaultDisplay().getRotation());

        for (final RenderLayer extension : extensions) {
            extension.onSurfaceChanged(unused, width, height);
        }
    }

    @Override
    public void onSurfaceCreated(final GL10 unused, final EGLConfig config) {
        // DEFAULT is 0 and LESS_FAVORABLE is +1, so the GL thread runs at priority 1, one step
        // below normal.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_LESS_FAVORABLE);

        nativeRenderer.onSurfaceCreated();

        for (final RenderLayer extension : extensions) {
            extension.onSurfaceCreated(unused, config);
        }
    }

    @Override
    public void onUpdate() {
        nativeRenderer.onUpdate();

        for (final RenderLayer extension : extensions) {
            extension.onUpdate();
        }
    }

    @Override
    public void useSeparatedRenderAndLogicUpdates() {
        this.renderLogicSeparated = true;
    }

    public void addExtension(final RenderLayer extension) {
        if (extension != null) {
            extensions.add(extension);
        }
    }

    public void destroy() {
        final Thread destroyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (nativeRenderer != null) {
                    nativeRenderer.destroy();
                }
            }
        });

        try {
            destroyThread.start();
            if (destroyThread.isAlive()) {
                // Unlike onPause, an interrupt here becomes a RuntimeException rather than being
                // swallowed.
                destroyThread.join();
            }
        } catch (final InterruptedException e) {
            throw new RuntimeException("Could not join pause/destroy thread in Evvivo SDK _renderService view, please check life-cycle calls");
        }


    }

    public NativeRenderer getNativeRenderer() {
        return nativeRenderer;
    }

}

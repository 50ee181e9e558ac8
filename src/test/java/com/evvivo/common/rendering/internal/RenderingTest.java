/*
 * Exercises the GL glue with fakes that record their calls. The first test feeds GlRenderer the
 * lifecycle calls a GLSurfaceView would make and checks the exact order in which the core renderer
 * and one layer are called. The second runs a RenderTimer against a surface whose requestRender
 * only counts, and checks that requests keep coming until the timer is stopped and then cease.
 */
package com.evvivo.common.rendering.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.common.rendering.RenderSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The AR view's GL glue, called as GLSurfaceView calls a renderer: the core's renderer draws first,
 * the Java layers on top; a render timer asks the surface for frames at its rate.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderingTest {

    /**
     * Appended to by both fakes; a list safe to append to from any thread.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Test
    public void coreRendererRunsBeforeTheLayersAndLogicFollowsTheFramesUntilSeparated() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlRenderer renderer = new GlRenderer(core(), layer(), activity, false);

        // Null GL and config objects are passed; the fakes never use them.
        renderer.onSurfaceCreated(null, null);
        // The expected rotation 0 comes from the Robolectric activity's default display.
        renderer.onSurfaceChanged(null, 640, 480);
        // The first frame runs the logic update for core and layer before drawing, core first in
        // both steps.
        renderer.onDrawFrame(null);
        renderer.useSeparatedRenderAndLogicUpdates();
        // After switching to separated updates a frame only draws, so no update entries follow the
        // second frame.
        renderer.onDrawFrame(null);
        // Pause and destroy reach the core only; the layer's onPause records nothing and it has no
        // destroy hook.
        renderer.onPause();
        renderer.destroy();

        assertEquals("[core created, layer created, core 640x480 rotation 0, layer 640x480,"
                + " core update, layer update, core frame, layer frame, core frame, layer frame,"
                + " core paused, core destroyed]", calls.toString());
    }

    @Test
    public void renderTimerAsksForFramesUntilStopped() throws Exception {
        // Three requested frames show that the timer keeps firing rather than firing once.
        CountDownLatch frames = new CountDownLatch(3);
        // Requests arrive off the test thread, hence an atomic counter and a latch instead of
        // plain fields.
        AtomicInteger requests = new AtomicInteger();
        RenderSurfaceView surface = new RenderSurfaceView(Robolectric.buildActivity(Activity.class).get()) {
            @Override
            public void requestRender() {
                requests.incrementAndGet();
                frames.countDown();
            }
        };
        RenderTimer timer = new RenderTimer(surface, 100);

        timer.start();
        // Waits up to two seconds for the three requests.
        assertTrue(frames.await(2, TimeUnit.SECONDS));
        timer.stop();
        int stoppedAt = requests.get();
        Thread.sleep(100);
        // One tick already under way when stop was called may still land; any more means the timer
        // kept running.
        assertTrue(requests.get() <= stoppedAt + 1);
    }

    /**
     * Fake core renderer that records each lifecycle call by name, with its sizes where it
     * receives any.
     */
    private NativeRenderer core() {
        return new NativeRenderer() {
            @Override
            public void onSurfaceCreated() {
                calls.add("core created");
            }

            @Override
            public void onSurfaceChanged(int width, int height, int displayRotation) {
                calls.add("core " + width + "x" + height + " rotation " + displayRotation);
            }

            @Override
            public void onDrawFrame() {
                calls.add("core frame");
            }

            @Override
            public void onUpdate() {
                calls.add("core update");
            }

            @Override
            public void onPause() {
                calls.add("core paused");
            }

            @Override
            public void onResume() {
                calls.add("core resumed");
            }

            @Override
            public void destroy() {
                calls.add("core destroyed");
            }
        };
    }

    /**
     * Fake layer whose pause, resume and separated-update hooks record nothing, so only its
     * create, size, update and frame calls appear in the expected order.
     */
    private RenderExtension layer() {
        return new RenderExtension() {
            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void useSeparatedRenderAndLogicUpdates() {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                calls.add("layer frame");
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                calls.add("layer " + width + "x" + height);
            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                calls.add("layer created");
            }

            @Override
            public void onUpdate() {
                calls.add("layer update");
            }
        };
    }
}

/*
 * Requests repaints of a surface view at a near-fixed rate from a java.util.Timer background
 * thread, starting immediately on start().
 */
package com.evvivo.common.rendering.internal;

import com.evvivo.common.rendering.RenderSurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class RenderTimer {
    private Timer timer = null;
    private final RenderSurfaceView surfaceView;
    private final int frameRate;

    public RenderTimer(RenderSurfaceView surfaceView, int frameRate) {
        this.surfaceView = surfaceView;
        this.frameRate = frameRate;
    }

    public void stop() {
        // Calling stop before any start, or twice, throws NullPointerException, since timer is
        // then null.
        timer.cancel();
        timer = null;
    }

    public void start() {
        // Cancelling the old timer first keeps repeated start() calls from leaving two timers
        // firing.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                surfaceView.requestRender();
            }
        }, 0, 1000 / frameRate);
    }
}

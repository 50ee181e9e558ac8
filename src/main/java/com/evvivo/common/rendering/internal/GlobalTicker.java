package com.evvivo.common.rendering.internal;

/**
 * The SDK's one clock: it runs while an AR view is resumed, and the sensor worker keeps looping
 * only while it runs.
 */
public enum GlobalTicker {
    INSTANCE;

    private volatile boolean running;

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}

package com.prirero.android.utils.analytics.events;

import android.os.SystemClock;

import com.prirero.android.utils.analytics.properties.NavProperty;

/**
 * An event that measures how long something lasted: start() when it begins, stop() when it ends;
 * the time in between (ms, monotonic clock) goes into the property's duration. A stop() without a
 * start() leaves the duration as it was.
 */
public class TimedEvent extends Event {

    private long startedAt = -1;

    public TimedEvent(String eventName) {
        super(eventName);
        setProperty(new NavProperty());
    }

    @Override
    public NavProperty getProperty() {
        return super.getProperty();
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public boolean isStarted() {
        return startedAt >= 0;
    }

    /**
     * Returns the measured duration in ms, or -1 when the event was not started.
     */
    public long stop() {
        if (!isStarted()) {
            return -1;
        }
        long duration = SystemClock.elapsedRealtime() - startedAt;
        startedAt = -1;
        getProperty().setDuration(duration);
        return duration;
    }
}

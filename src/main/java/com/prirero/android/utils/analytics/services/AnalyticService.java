package com.prirero.android.utils.analytics.services;

import android.content.Context;

import com.prirero.android.utils.analytics.events.Event;

/**
 * One analytics back-end run by AnalyticManager. A service tracks only while it is enabled;
 * startService enables it when it could start, stopService disables it.
 */
public interface AnalyticService {

    void disableService();

    void enableService();

    boolean isEnabled();

    /**
     * Returns true when the service started and can track.
     */
    boolean startService(Context context);

    /**
     * Returns true when a started service was stopped.
     */
    boolean stopService();

    /**
     * Returns true when the event was handled (sent, or deliberately skipped).
     */
    boolean track(Event event);
}

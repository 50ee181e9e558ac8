package com.prirero.android.utils.analytics.events;

/**
 * Time the app was in use, from coming to the foreground (start()) to leaving it (stop()).
 */
public class UsageEvent extends TimedEvent {

    public static final String EVENT_NAME = "usage_evt";

    public UsageEvent() {
        super(EVENT_NAME);
    }
}

package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.EventProperty;

/**
 * What an analytics back-end reads from any event: its name and its properties.
 */
public interface AnalyticEvent {

    String getEventName();

    /**
     * Typed by the caller, e.g. {@code NavProperty p = event.getProperty();}.
     */
    <T extends EventProperty> T getProperty();
}

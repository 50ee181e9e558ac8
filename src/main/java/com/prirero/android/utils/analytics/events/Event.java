package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.EventProperty;

/**
 * An analytics event: a name and one property object. An event always has a property (a plain
 * EventProperty until a subclass sets its own), so back-ends can read the shared values of any
 * event.
 */
public class Event implements AnalyticEvent {

    private final String eventName;
    private EventProperty property = new EventProperty();

    public Event(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends EventProperty> T getProperty() {
        return (T) property;
    }

    /**
     * A null property keeps the current one.
     */
    public void setProperty(EventProperty property) {
        if (property != null) {
            this.property = property;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + eventName + "}";
    }
}

package com.prirero.android.utils.analytics.events;

import org.json.JSONObject;

/**
 * An event named and filled by an app script (ctx.event.track): its properties are sent as given.
 */
public class CustomEvent extends Event {

    private final JSONObject customProperties;

    /**
     * A null properties object is sent as an empty one.
     */
    public CustomEvent(String message, JSONObject properties) {
        super(message);
        this.customProperties = properties == null ? new JSONObject() : properties;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }
}

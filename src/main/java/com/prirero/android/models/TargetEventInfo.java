package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The installed event a message is meant for: event id and person id ("eid", "pid", as in every
 * push payload).
 */
public class TargetEventInfo {

    @JsonProperty("eid")
    protected String eventId;

    @JsonProperty("pid")
    protected String personId;

    public String getEventId() {
        return eventId;
    }

    public String getPersonId() {
        return personId;
    }
}

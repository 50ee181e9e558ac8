/*
 * A Jackson bean read from the "actcode", "eid" and "title" keys. Unknown keys are ignored.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An event a person may activate: its activation code, event id and the event's title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Invitation implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("actcode")
    public String actcode;

    @JsonProperty("eid")
    public String eid;

    @JsonProperty("title")
    public String title;

    public Invitation() {
    }

    /**
     * Builds an invitation from a known code and event id. Its title stays null, so getTitle
     * returns null.
     */
    public Invitation(String actcode, String eid) {
        this.actcode = actcode;
        this.eid = eid;
    }

    public String getActcode() {
        return actcode;
    }

    public String getEid() {
        return eid;
    }

    public String getTitle() {
        return title;
    }
}

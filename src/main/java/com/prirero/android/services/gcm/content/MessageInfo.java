/*
 * Jackson fills title and body from JSON keys of the same names and ignores any other key. The
 * getters only read these values.
 */
package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A title and body shown to the user, as a dialog or a notification.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("title")
    protected String title;

    @JsonProperty("body")
    protected String body;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the fields.
     */
    public MessageInfo() {
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "MessageInfo{title='" + title + "', body='" + body + "'}";
    }
}

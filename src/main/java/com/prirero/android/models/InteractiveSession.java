package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * An interactive session (votes, questions) of the event. "comments" holds the settings of its
 * comment box: "confirm", "fp_type", "method" and "repliers" (a row nav document of the people
 * a question may be put to).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InteractiveSession implements Serializable {

    private static final long serialVersionUID = -560983263826390845L;

    @JsonProperty("_id")
    private String id;

    @JsonProperty("comments")
    private Map<String, Object> comments;

    public String getId() {
        return id;
    }

    /** Null when the session takes no comments. */
    public Map<String, Object> getComments() {
        return comments;
    }
}

package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's own document in its database (the document whose id is the event id).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventDoc extends PrireRoDocument {

    private static final long serialVersionUID = 1L;

    @JsonProperty("allowed_languages")
    protected List<String> allowedLanguages;

    /**
     * Id of the event this one belongs to, for events installed from within another event.
     */
    @JsonProperty("parent_event")
    protected String parentEvent;

    public EventDoc() {
    }

    /**
     * Never null, and mutable: callers reorder it in place (TrHelper).
     */
    public List<String> getAllowedLanguages() {
        if (allowedLanguages == null) {
            allowedLanguages = new ArrayList<>();
        }
        return allowedLanguages;
    }

    public String getParentEvent() {
        return parentEvent;
    }

    void setParentEvent(String parentEvent) {
        this.parentEvent = parentEvent;
    }
}

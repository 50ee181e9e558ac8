package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The invitations of an account: the events it may activate, the event to open first
 * (landing_event) and an optional url whose query part is an activation code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvitationResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("url")
    public String url;

    @JsonProperty("landing_event")
    public String landingEvent;

    @JsonProperty("invitations")
    public List<Invitation> invitations;

    public InvitationResponse() {
    }
}

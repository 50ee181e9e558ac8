package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What an event login ("standard plus" activation page) adds to an activation code: the e-mail
 * given and the values of the page's form, sent along when the code is activated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivationPlus implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("email")
    public String email;

    @JsonProperty("form")
    public Map<String, String> formValues = new HashMap<>();

    public ActivationPlus() {
    }

    @Override
    public String toString() {
        return "ActivationPlus{email='" + email + "', formValues=" + formValues + '}';
    }
}

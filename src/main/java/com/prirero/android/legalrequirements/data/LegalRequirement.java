/*
 * Jackson-bound, Serializable data holder for a legal requirement; link and text start as empty
 * strings when JSON omits them, and isAccepted has no explicit JSON name.
 */
package com.prirero.android.legalrequirements.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LegalRequirement implements Serializable {

    @JsonProperty("id")
    public String id;

    @JsonProperty("label")
    public String label;

    @JsonProperty("link_label")
    public String linkLabel;

    @JsonProperty("url")
    public String link = "";

    @JsonProperty("text")
    public String text = "";

    public boolean isAccepted;
}

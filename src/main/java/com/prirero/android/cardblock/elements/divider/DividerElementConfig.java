/*
 * Holds a divider's raw settings as read from JSON, with margins inherited from CardElementConfig.
 * The colour stays a string for the presenter to parse. Thickness is boxed, so a missing key stays
 * null.
 */
package com.prirero.android.cardblock.elements.divider;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

/** Configuration of a divider: "color" and "thickness" (dp), each optional. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DividerElementConfig extends CardElementConfig {

    private static final long serialVersionUID = 3716207702458826610L;

    @JsonProperty("color")
    private String color;

    @JsonProperty("thickness")
    private Integer thickness;

    public String getColor() {
        return color;
    }

    public Integer getThickness() {
        return thickness;
    }
}

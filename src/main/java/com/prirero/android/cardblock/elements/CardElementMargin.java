/*
 * Holds the four margins of a card element in dp, read from a "margin" object, with null for a
 * side that is not given. Presenters fill each null side with their default through the setters
 * and then pass the same object to the view. The object read from the configuration is therefore
 * changed in place by setup.
 */
package com.prirero.android.cardblock.elements;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Margins of a card element in dp; a missing side is null, and the element fills in its default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardElementMargin implements Serializable {

    private static final long serialVersionUID = 7753216240381150913L;

    /**
     * Boxed Integers let a missing side stay null, so it can be told apart from an explicit 0.
     */
    @JsonProperty("left")
    private Integer leftMargin;
    @JsonProperty("top")
    private Integer topMargin;
    @JsonProperty("right")
    private Integer rightMargin;
    @JsonProperty("bottom")
    private Integer bottomMargin;

    public Integer getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(Integer leftMargin) {
        this.leftMargin = leftMargin;
    }

    public Integer getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(Integer topMargin) {
        this.topMargin = topMargin;
    }

    public Integer getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(Integer rightMargin) {
        this.rightMargin = rightMargin;
    }

    public Integer getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(Integer bottomMargin) {
        this.bottomMargin = bottomMargin;
    }
}

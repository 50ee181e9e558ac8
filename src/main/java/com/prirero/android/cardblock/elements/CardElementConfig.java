package com.prirero.android.cardblock.elements;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What every card element configuration has: its margins ("margin", dp).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardElementConfig implements Serializable {

    private static final long serialVersionUID = -2651139047417770524L;

    @JsonProperty("margin")
    private CardElementMargin cardElementMargin;

    /** Null when the configuration sets no margins: the element uses its defaults. */
    public CardElementMargin getCardElementMargin() {
        return cardElementMargin;
    }
}

package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.models.block.BlockContent;

import java.util.ArrayList;
import java.util.List;

/** Content of a card block: its title and its elements ("elements"), shown top to bottom. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardContent extends BlockContent {

    private static final long serialVersionUID = -5480164433946437049L;

    @JsonProperty("elements")
    private List<CardElementImpl<?>> elements;

    /** Never null. */
    public List<CardElementImpl<?>> getElements() {
        return elements == null ? new ArrayList<>() : elements;
    }
}

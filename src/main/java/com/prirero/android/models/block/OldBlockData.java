/*
 * Holds the nav-event actions of an old-style block, read from "on"; OldBlockInfo writes the
 * actions and theme directly when the data sits in the block's own document.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.models.NavEvent;

import java.util.List;

/** Block data whose actions are nav events ("on"), run when the block is tapped. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OldBlockData<C extends BlockContent> extends BlockData<C, List<NavEvent>> {

    private static final long serialVersionUID = -1195093592451873380L;

    @JsonProperty("on")
    List<NavEvent> actions;

    @Override
    public List<NavEvent> getActions() {
        return actions;
    }

    /**
     * Package-private so that OldBlockInfo can set blockTheme.
     */
    void setTheme(JsonNode theme) {
        blockTheme = theme;
    }
}

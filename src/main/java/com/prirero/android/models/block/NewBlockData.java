/*
 * Holds the map-style actions of a new-style block; NewBlockInfo writes these fields directly when
 * the data is embedded in the block's document.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

/** Block data whose actions are action maps ("actions": [{"method": ..., "params": {...}}]). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewBlockData<C extends BlockContent> extends BlockData<C, List<Map<String, Object>>> {

    private static final long serialVersionUID = 7416430046013452086L;

    @JsonProperty("actions")
    List<Map<String, Object>> actions;

    @Override
    public List<Map<String, Object>> getActions() {
        return actions;
    }

    /**
     * Package-private so that NewBlockInfo can store an embedded theme in blockTheme.
     */
    void setTheme(JsonNode theme) {
        blockTheme = theme;
    }
}

package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.models.NavEvent;

import java.util.List;

/**
 * A block whose data may be embedded in its own document ("content", "theme", "on" next to
 * "block_type"); without "content" the data is loaded from the block's "ds".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class OldBlockInfo<C extends BlockContent> extends BlockInfo<C, List<NavEvent>> {

    private static final long serialVersionUID = 2946519734075839906L;

    private final OldBlockData<C> data = new OldBlockData<>();

    @JsonProperty("content")
    void setContent(C content) {
        data.setContent(content);
    }

    @JsonProperty("theme")
    void setTheme(JsonNode theme) {
        data.setTheme(theme);
    }

    @JsonProperty("on")
    void setActions(List<NavEvent> actions) {
        data.actions = actions;
    }

    @Override
    public BlockData<C, List<NavEvent>> getEmbeddedBlockData() {
        return data.getContent() == null ? null : data;
    }
}

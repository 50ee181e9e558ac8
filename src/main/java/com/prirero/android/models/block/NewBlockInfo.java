/*
 * Collects a block's embedded data during deserialization: the content, theme and actions setters
 * all write into one NewBlockData, which is handed out only if content was set.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

/**
 * A new-style block: its data may be embedded ("content", "theme", "actions"); without "content"
 * it is loaded from the block's "ds".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class NewBlockInfo<C extends BlockContent> extends BlockInfo<C, List<Map<String, Object>>> {

    private static final long serialVersionUID = -4383981937316542385L;

    /**
     * Created up front, so the setters work in whatever order the JSON fields arrive.
     */
    private final NewBlockData<C> data = new NewBlockData<>();

    @JsonProperty("content")
    void setContent(C content) {
        data.setContent(content);
    }

    @JsonProperty("theme")
    void setTheme(JsonNode theme) {
        data.setTheme(theme);
    }

    @JsonProperty("actions")
    void setActions(List<Map<String, Object>> actions) {
        data.actions = actions;
    }

    @Override
    public BlockData<C, List<Map<String, Object>>> getEmbeddedBlockData() {
        // Null without content, even when theme or actions were given; for example, a document
        // holding only "actions" yields null here.
        return data.getContent() == null ? null : data;
    }
}

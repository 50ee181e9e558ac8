package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.util.Collections;
import java.util.Map;

/**
 * A nav document whose data source rows are drawn with templates: the Mustache templates of the
 * row texts ("templates", e.g. "title": "{{fname}} {{lname}}"), grid or list form, and the row
 * theme override.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.PROPERTY, property = NavDoc.TYPE_PROPERTY,
        visible = true, defaultImpl = RenderableNavDoc.class)
@JsonTypeIdResolver(NavTypeIdResolver.class)
public class RenderableNavDoc extends NavDoc {

    private static final long serialVersionUID = -6177391016253986521L;

    @JsonProperty("grid")
    protected boolean mGrid;

    @JsonProperty("row_theme")
    protected JsonNode mRowTheme;

    @JsonProperty("templates")
    protected Map<String, Object> mMustacheTemplates;

    public boolean useGridLayout() {
        return mGrid;
    }

    /** Never null. */
    @JsonIgnore
    public JsonNode getRowThemeOverride() {
        return mRowTheme == null ? MissingNode.getInstance() : mRowTheme;
    }

    /** Never null. */
    public Map<String, Object> getMustacheTemplates() {
        return mMustacheTemplates == null ? Collections.<String, Object>emptyMap() : mMustacheTemplates;
    }
}

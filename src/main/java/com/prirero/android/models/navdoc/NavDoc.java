package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.ToolbarItem;
import com.prirero.android.models.ds.SourceLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A screen of the event, as a document of the event's database: its kind ("type", see
 * {@link NavType}, which also picks the subclass Jackson builds), title, data source, events,
 * toolbar and translations. Serializable, so a NavFragment keeps it in its arguments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.PROPERTY, property = NavDoc.TYPE_PROPERTY,
        visible = true, defaultImpl = NavDoc.class)
@JsonTypeIdResolver(NavTypeIdResolver.class)
public class NavDoc implements Serializable {

    private static final long serialVersionUID = 2297415738912270135L;

    public static final String TYPE_PROPERTY = "type";

    @JsonProperty("_id")
    protected String mId;

    @JsonProperty(TYPE_PROPERTY)
    protected String mType;

    @JsonProperty("title")
    protected String mTitle;

    @JsonProperty("ds")
    protected DataSource mDataSource;

    @JsonProperty("search_term")
    protected String mSearchTerm;

    @JsonProperty("on")
    protected List<NavEvent> mNavEventSpecs;

    @JsonProperty("toolbar")
    protected List<ToolbarItem> mToolbar;

    @JsonProperty("i18n")
    protected Map<String, Object> mI18n;

    @JsonProperty("theme")
    protected JsonNode mTheme;

    @JsonProperty("fullscreen")
    protected boolean mFullscreen;

    @JsonProperty("bottom_nav_index")
    protected int mBottomNavIndex = -1;

    private transient SourceLoader sourceLoader;

    public NavDoc() {
        super();
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    /**
     * The loader of this document's data source, made once.
     *
     * @throws IllegalStateException when the document has no data source
     */
    @JsonIgnore
    public SourceLoader getSourceLoader() {
        if (sourceLoader == null) {
            sourceLoader = SourceLoader.forDataSource(getDataSource(), getId());
        }
        return sourceLoader;
    }

    /** The search the screen starts with, if any. */
    public String getSearchTerm() {
        return mSearchTerm;
    }

    /** Never null. */
    public List<NavEvent> getNavEventSpecs() {
        return mNavEventSpecs == null ? new ArrayList<>() : mNavEventSpecs;
    }

    /** Null when the screen has no toolbar. */
    public List<ToolbarItem> getToolbar() {
        return mToolbar;
    }

    @JsonIgnore
    public NavType getNavType() {
        return NavType.fromNavString(mType);
    }

    /** The document's own translations, which override the standard ones; never null. */
    public Map<String, Object> getI18n() {
        return mI18n == null ? Collections.<String, Object>emptyMap() : mI18n;
    }

    /** The document's own theme directives, merged over its type's theme; never null. */
    @JsonIgnore
    public JsonNode getThemeOverride() {
        return mTheme == null ? MissingNode.getInstance() : mTheme;
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    /** The bottom bar item this screen belongs to, -1 for none. */
    public int getBottomNavIndex() {
        return mBottomNavIndex;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{_id='" + mId + "', type='" + mType + "', title='" + mTitle + "'}";
    }
}

/*
 * Base of the agenda row models, which Jackson reads polymorphically: the row_type property names
 * the subclass, "regular", "banner" or "master". Because the type id is visible, the same value is
 * also kept in rowType. Each subclass draws itself by implementing the adapter's binder.
 */
package com.prirero.android.models.agenda;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * With getter and setter detection off, JSON binds through the annotated fields and through
 * methods annotated explicitly, such as MasterAgendaRowInfo's setters.
 */
@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "row_type", visible = true,
defaultImpl = BaseAgendaRowInfo.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = RegularAgendaRowInfo.class, name = "regular"),
        @JsonSubTypes.Type(value = BannerAgendaRowInfo.class, name = "banner"),
        @JsonSubTypes.Type(value = MasterAgendaRowInfo.class, name = "master")
})
public abstract class BaseAgendaRowInfo implements Serializable, AgendaDayRecyclerAdapter.AgendaBinder {
    // Name of the JSON property that selects the subclass, matching the type info above.
    public static final String ROW_TYPE = "row_type";
    public static final String ROW_TYPE_MASTER = "master";

    private static final long serialVersionUID = -7099956628142105156L;
    // Each action is a raw map; when an inline row is tapped, MasterAgendaRowInfo runs a copy of
    // each one as a navigation event.
    @JsonProperty("actions")
    protected List<Map<String, Object>> actions;
    @JsonProperty("end")
    protected String end;
    @JsonProperty("end_ts")
    protected Long endTimestamp;
    @JsonProperty("id")
    protected String id;
    @JsonProperty("next_page")
    protected Map<String, Object> nextPage;
    @JsonProperty("row_type")
    protected String rowType;
    @JsonProperty("start")
    protected String start;
    @JsonProperty("start_ts")
    protected Long startTimestamp;
    @JsonProperty("subtitle")
    protected String subtitle;
    @JsonProperty("title")
    protected String title;

    public List<Map<String, Object>> getActions() {
        return actions;
    }


    public String getEnd() {
        return end;
    }

    // Null when the JSON had no end_ts; the boxed type keeps that case apart from zero.
    @Nullable
    public Long getEndTimestamp() {
        return endTimestamp;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getNextPage() {
        return nextPage;
    }

    public String getRowType() {
        return rowType;
    }


    public String getStart() {
        return start;
    }

    @Nullable
    public Long getStartTimestamp() {
        return startTimestamp;
    }


}

package com.prirero.android.models.agenda;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One day of the agenda calendar: the labels the calendar picker shows, whether the day can be
 * picked, and the paging parameters of its first page of rows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DayInfo implements Serializable {

    private static final long serialVersionUID = 1834457621208356129L;

    /** Short label, e.g. the day of the week. */
    @JsonProperty("title")
    private String title;

    /** Main label, e.g. the day of the month. */
    @JsonProperty("subtitle")
    private String subtitle;

    @JsonProperty("enabled")
    private boolean enabled = true;

    /** Passed as the "page" param of the rows source when the day's first page is loaded. */
    @JsonProperty("pagination_info")
    private Object paginationInfo;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Object getPaginationInfo() {
        return paginationInfo;
    }
}

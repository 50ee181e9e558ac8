package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.DataSource;

import java.io.Serializable;

/**
 * An agenda screen ("agenda_nav"): its "ds" gives the rows of one day (paged, filtered and
 * searched through its params), "calendar_ds" the days ({selected_day_index, days}) and
 * "filters_ds" the filter categories. The empty states tell what shows when a day has no rows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgendaNavDoc extends NavDoc {

    private static final long serialVersionUID = -3208871734658221420L;

    @JsonProperty("calendar_ds")
    protected DataSource mCalendarDs;

    @JsonProperty("filters_ds")
    protected DataSource mFiltersDs;

    /** Shown when filters or a search leave no rows. */
    @JsonProperty("no_results")
    protected EmptyStateData mNoResults;

    /** Shown when the day has no rows at all. */
    @JsonProperty("no_content")
    protected EmptyStateData mNoContent;

    /** Names the list in analytics events. */
    @JsonProperty("list_id")
    protected String mListId;

    public DataSource getCalendarDs() {
        return mCalendarDs;
    }

    public DataSource getFiltersDs() {
        return mFiltersDs;
    }

    /** Never null. */
    public EmptyStateData getNoResults() {
        return mNoResults == null ? new EmptyStateData() : mNoResults;
    }

    /** Never null. */
    public EmptyStateData getNoContent() {
        return mNoContent == null ? new EmptyStateData() : mNoContent;
    }

    /** The list id, or the document id when none is given. */
    public String getListId() {
        return mListId != null ? mListId : getId();
    }

    /**
     * An icon (absolute URL, or a path relative to the event database) and a translation key.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EmptyStateData implements Serializable {

        private static final long serialVersionUID = 4467013329612407325L;

        @JsonProperty("icon")
        private String icon;

        @JsonProperty("label")
        private String label;

        public String getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }
    }
}

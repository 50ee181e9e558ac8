package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A paged list of blocks ("blockslist_nav"): its "ds" gives the blocks (a "page" param carries
 * the next-page cursor, a "search" param the search); "searchable" shows the search item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlocksListNavDoc extends NavDoc {

    private static final long serialVersionUID = 8126007045723311249L;

    @JsonProperty("searchable")
    protected boolean mSearchable;

    public boolean isSearchable() {
        return mSearchable;
    }
}

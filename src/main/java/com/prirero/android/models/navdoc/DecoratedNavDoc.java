package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.NoDataPlaceholder;

/**
 * A list nav document: its rows may be grouped ("decoration": "grouped") or indexed ("indexed",
 * with a fast scroller) by the Mustache "index_key"; the list can offer its groups as header
 * filters; and it has placeholders for an empty list ("nothing_found") and for a search or filter
 * with no match ("nothing_match").
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.PROPERTY, property = NavDoc.TYPE_PROPERTY,
        visible = true, defaultImpl = DecoratedNavDoc.class)
@JsonTypeIdResolver(NavTypeIdResolver.class)
public class DecoratedNavDoc extends RowNavDoc {

    private static final long serialVersionUID = -2671986542981264420L;

    @JsonProperty("decoration")
    protected String mDecoration;

    @JsonProperty("index_key")
    protected String mIndexKey;

    @JsonProperty("header_filters")
    protected boolean mHeaderFilters;

    @JsonProperty("nothing_found")
    protected NoDataPlaceholder mNothingFound;

    @JsonProperty("nothing_match")
    protected NoDataPlaceholder mNothingMatch;

    private NavFragment.DecorationType decorationType;

    /** Grouped or indexed as the document says; plain otherwise, or when no index key is given. */
    @JsonIgnore
    public NavFragment.DecorationType getDecorationType() {
        if (decorationType == null) {
            if (mIndexKey == null || mIndexKey.isEmpty()) {
                decorationType = NavFragment.DecorationType.PlainDecoration;
            } else if ("indexed".equalsIgnoreCase(mDecoration)) {
                decorationType = NavFragment.DecorationType.IndexedDecoration;
            } else if ("grouped".equalsIgnoreCase(mDecoration)) {
                decorationType = NavFragment.DecorationType.GroupedDecoration;
            } else {
                decorationType = NavFragment.DecorationType.PlainDecoration;
            }
        }
        return decorationType;
    }

    public void setDecorationType(NavFragment.DecorationType decorationType) {
        this.decorationType = decorationType;
    }

    public String getIndexKey() {
        return mIndexKey;
    }

    public boolean hasHeaderFilters() {
        return mHeaderFilters;
    }

    public NoDataPlaceholder getNothingFoundPlaceholder() {
        return mNothingFound;
    }

    public NoDataPlaceholder getNothingMatchPlaceholder() {
        return mNothingMatch;
    }
}

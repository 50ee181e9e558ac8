/*
 * Builds a search_evt event carrying a SearchProperty with the agenda flag given to the
 * constructor.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.SearchProperty;

/**
 * The person opened a search field.
 */
public class SearchEvent extends Event {

    public static final String EVENT_NAME = "search_evt";

    public SearchEvent(boolean isOldAgenda) {
        super(EVENT_NAME);
        setProperty(new SearchProperty(isOldAgenda));
    }

    /**
     * Event's unchecked cast holds here because the constructor set a SearchProperty.
     */
    @Override
    public SearchProperty getProperty() {
        return super.getProperty();
    }
}

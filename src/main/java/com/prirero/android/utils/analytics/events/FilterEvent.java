/*
 * Builds the filter_evt event, whose FilterProperty stores both flags passed to the constructor.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.FilterProperty;

/**
 * The person applied or changed the filters of a list.
 */
public class FilterEvent extends Event {

    public static final String EVENT_NAME = "filter_evt";

    public FilterEvent(boolean isOldAgenda, boolean filterAppliedOrChanged) {
        super(EVENT_NAME);
        setProperty(new FilterProperty(isOldAgenda, filterAppliedOrChanged));
    }

    /**
     * Narrows the return type so callers need no cast; Event's unchecked cast holds because the
     * constructor installed a FilterProperty.
     */
    @Override
    public FilterProperty getProperty() {
        return super.getProperty();
    }
}

package com.prirero.android.utils.analytics.properties;

/**
 * Which agenda was filtered, and whether the filters were applied or changed.
 */
public class FilterProperty extends EventProperty {

    private final boolean oldAgenda;
    private final boolean filterAppliedOrChanged;

    public FilterProperty(boolean oldAgenda, boolean filterAppliedOrChanged) {
        super();
        this.oldAgenda = oldAgenda;
        this.filterAppliedOrChanged = filterAppliedOrChanged;
    }

    public boolean isOldAgenda() {
        return oldAgenda;
    }

    public boolean isFilterAppliedOrChanged() {
        return filterAppliedOrChanged;
    }
}

package com.prirero.android.utils.analytics.properties;

/**
 * Where a search was opened: the old agenda screen or any other searchable list.
 */
public class SearchProperty extends EventProperty {

    private final boolean oldAgenda;

    public SearchProperty(boolean oldAgenda) {
        super();
        this.oldAgenda = oldAgenda;
    }

    public boolean isOldAgenda() {
        return oldAgenda;
    }
}

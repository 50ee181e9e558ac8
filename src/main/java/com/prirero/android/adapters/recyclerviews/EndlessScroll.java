package com.prirero.android.adapters.recyclerviews;

import java.util.Map;

/**
 * A screen whose list loads its next page when the end of the list is reached.
 */
public interface EndlessScroll {

    /** True while a load is running: no next page is asked for then. */
    boolean isBusy();

    /** Loads the page named by the next-page cursor of the last item. */
    void loadMore(Map<String, Object> nextPage);
}

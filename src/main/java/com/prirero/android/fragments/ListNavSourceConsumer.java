/*
 * Adapts a ListNavFragment to the SourceConsumer callback interface so that loaded source data
 * reaches the fragment. Only onSourceLoaded has its own behaviour: it forwards the raw list to
 * onListItemsLoaded. Every other callback delegates to SourceConsumerDefaults and passes this
 * consumer, so the shared default handling can call back into it.
 */
package com.prirero.android.fragments;

import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceConsumerDefaults;

import java.util.List;
import java.util.Map;

public final class ListNavSourceConsumer implements SourceConsumer {
    private final ListNavFragment listNavFragment;

    public ListNavSourceConsumer(ListNavFragment listNavFragment) {
        this.listNavFragment = listNavFragment;
    }

    @Override
    public void handleError(Throwable e) {
        SourceConsumerDefaults.$default$handleError(this, e);
    }

    @Override
    public void handleSource(List<Map<String, Object>> list) {
        SourceConsumerDefaults.$default$handleSource(this, list);
    }

    @Override
    public void onError() {
        SourceConsumerDefaults.$default$onError(this);
    }

    @Override
    public void onError(Throwable e) {
        SourceConsumerDefaults.$default$onError(this, e);
    }

    /**
     * The list is handed over as is; the fragment decides how to turn it into list items.
     */
    @Override
    public final void onSourceLoaded(List list) {
        this.listNavFragment.onListItemsLoaded(list);
    }

    @Override
    public void toastErrorIfDebug() {
        SourceConsumerDefaults.$default$toastErrorIfDebug(this);
    }
}

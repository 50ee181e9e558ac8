/*
 * Adapts a CarouselNavFragment to the SourceConsumer callback interface so that loaded source data
 * reaches the fragment. Only onSourceLoaded has its own behaviour: it forwards the raw list to
 * onSlidesLoaded. Every other callback delegates to SourceConsumerDefaults and passes this
 * consumer, so the shared default handling can call back into it.
 */
package com.prirero.android.fragments;

import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceConsumerDefaults;

import java.util.List;
import java.util.Map;

public final class CarouselNavSourceConsumer implements SourceConsumer {
    private final CarouselNavFragment carouselNavFragment;

    public CarouselNavSourceConsumer(CarouselNavFragment carouselNavFragment) {
        this.carouselNavFragment = carouselNavFragment;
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
     * The list is passed through unchanged; converting it to slides is left to the fragment.
     */
    @Override
    public final void onSourceLoaded(List list) {
        this.carouselNavFragment.onSlidesLoaded(list);
    }

    @Override
    public void toastErrorIfDebug() {
        SourceConsumerDefaults.$default$toastErrorIfDebug(this);
    }
}

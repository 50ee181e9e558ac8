package com.prirero.android.models.ds;

import java.util.List;
import java.util.Map;

/**
 * Receives the rows a {@link SourceLoader} loaded. Only {@link #onSourceLoaded(List)} must be
 * written; the other callbacks default to {@link SourceConsumerDefaults}, which implementations
 * that override them can still call.
 */
public interface SourceConsumer {

    void onSourceLoaded(List<Map<String, Object>> data);

    /** Entry point for failures: logs and reports through {@link #onError(Throwable)}. */
    default void handleError(Throwable throwable) {
        SourceConsumerDefaults.$default$handleError(this, throwable);
    }

    /** Entry point for results: passes them on to {@link #onSourceLoaded(List)}. */
    default void handleSource(List<Map<String, Object>> data) {
        SourceConsumerDefaults.$default$handleSource(this, data);
    }

    /** Called last on every failure; nothing by default. */
    default void onError() {
        SourceConsumerDefaults.$default$onError(this);
    }

    default void onError(Throwable throwable) {
        SourceConsumerDefaults.$default$onError(this, throwable);
    }

    /** Shows a short toast in debuggable builds only. */
    default void toastErrorIfDebug() {
        SourceConsumerDefaults.$default$toastErrorIfDebug(this);
    }
}

package com.prirero.android.models.ds;

import timber.log.Timber;

/**
 * Receives the typed result of {@link SourceLoader#loadTypedSource}. Subclasses write
 * {@link #onTypedSourceLoaded(Object)} and may override {@link #onError()} to undo a pending
 * state (a progress bar, a busy flag) when the load fails.
 */
public abstract class TypedSourceConsumer<T> {

    public abstract void onTypedSourceLoaded(T data);

    /** Entry point for results; a null result (no active event) is passed on as null. */
    public void handleTypedSource(T data) {
        onTypedSourceLoaded(data);
    }

    /** Entry point for failures: logs, then calls {@link #onError()}. */
    public void handleError(Throwable throwable) {
        Timber.e(throwable, "Typed data source loading failed");
        onError();
    }

    protected void onError() {
        // Nothing to undo by default.
    }
}

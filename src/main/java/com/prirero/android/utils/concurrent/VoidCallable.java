package com.prirero.android.utils.concurrent;

/**
 * A piece of work without a result that may throw, e.g. a task for a worker thread.
 */
public interface VoidCallable {

    void call() throws Exception;
}

package com.prirero.android.appscripts.core.jscallback.pending;

/**
 * A script function kept to be called later (e.g. when the beacon service has started), from any
 * thread: the engine runs it on its own thread with the given arguments.
 */
public interface AsPendingFunction {

    void trigger(Object... args);
}

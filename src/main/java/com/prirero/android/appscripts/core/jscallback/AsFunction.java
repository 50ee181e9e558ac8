package com.prirero.android.appscripts.core.jscallback;

/**
 * A script function handed to the app, e.g. the callback of ctx.request: calling it from any
 * thread runs the script function on the engine's thread with the given arguments.
 */
public interface AsFunction {

    void callback(Object... args);
}

package com.prirero.android.appscripts.rhino;

import org.mozilla.javascript.Context;

import java.util.concurrent.Callable;

/**
 * Leaves the Rhino context of the event loop it runs on (nothing when none was entered).
 */
class ClearContextTask implements Callable<Void> {

    private final RhinoAsExecutor executor;

    ClearContextTask(RhinoAsExecutor executor) {
        this.executor = executor;
    }

    @Override
    public Void call() throws Exception {
        if (Context.getCurrentContext() != null) {
            executor.exitContext();
        }
        return null;
    }
}

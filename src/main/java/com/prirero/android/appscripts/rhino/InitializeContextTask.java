package com.prirero.android.appscripts.rhino;

import java.util.concurrent.Callable;

/**
 * Enters and sets up the Rhino context of the event loop it runs on.
 */
class InitializeContextTask implements Callable<Void> {

    private final RhinoAsExecutor executor;

    InitializeContextTask(RhinoAsExecutor executor) {
        this.executor = executor;
    }

    @Override
    public Void call() throws Exception {
        executor.initializeContext();
        return null;
    }
}

package com.prirero.android.concurrent;

import java.util.concurrent.Executor;

import timber.log.Timber;

/**
 * Runs {@link #doInBackground} off the main thread and delivers its result to {@link #onSuccess}
 * or, when it throws, the exception to {@link #onError}. Both callbacks run on the main thread, so
 * they may touch views.
 *
 * @param <Params>   what execute passes to doInBackground
 * @param <Progress> unused, kept for the familiar three-parameter shape
 * @param <Result>   what doInBackground returns
 */
public abstract class AsyncTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params) throws Exception;

    /**
     * Main thread. Does nothing by default.
     */
    protected void onSuccess(Result result) {
    }

    /**
     * Main thread. Logs by default.
     */
    protected void onError(Throwable throwable) {
        Timber.e(throwable, "%s failed", getClass().getName());
    }

    /**
     * Runs on a thread of the shared pool, in parallel with other tasks.
     */
    @SafeVarargs
    public final void execute(Params... params) {
        start(TaskExecutors.PARALLEL, false, params);
    }

    /**
     * Like {@link #execute}, but an exception thrown by onSuccess or onError is logged instead of
     * crashing the main thread, and so is a refused start.
     */
    @SafeVarargs
    public final void safelyExecute(Params... params) {
        try {
            start(TaskExecutors.PARALLEL, true, params);
        } catch (RuntimeException e) {
            Timber.e(e, "Unable to start %s", getClass().getName());
        }
    }

    /**
     * Runs on the single thread reserved for the local Couchbase Lite databases, after the tasks
     * queued there before it.
     */
    @SafeVarargs
    public final void executeForCbl(Params... params) {
        start(TaskExecutors.CBL, false, params);
    }

    private void start(Executor executor, final boolean safe, final Params[] params) {
        executor.execute(() -> {
            Result result;
            try {
                result = doInBackground(params);
            } catch (Throwable t) {
                deliver(() -> onError(t), safe);
                return;
            }
            deliver(() -> onSuccess(result), safe);
        });
    }

    private void deliver(final Runnable callback, final boolean safe) {
        TaskExecutors.getMainHandler().post(() -> {
            if (!safe) {
                callback.run();
                return;
            }
            try {
                callback.run();
            } catch (RuntimeException e) {
                Timber.e(e, "Callback of %s failed", getClass().getName());
            }
        });
    }
}

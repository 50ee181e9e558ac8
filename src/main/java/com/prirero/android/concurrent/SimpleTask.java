package com.prirero.android.concurrent;

import java.util.concurrent.Executor;

import timber.log.Timber;

/**
 * A task without input or result: {@link #doInBackground} runs off the main thread, then
 * {@link #onSuccess} or {@link #onError} runs on the main thread. {@link #onPreExecute} runs first,
 * on the thread that starts the task.
 */
public abstract class SimpleTask {

    public SimpleTask() {
    }

    protected abstract void doInBackground() throws Exception;

    protected void onPreExecute() {
    }

    protected void onSuccess() {
    }

    /**
     * Main thread. Logs by default.
     */
    protected void onError(Throwable throwable) {
        Timber.e(throwable, "%s failed", getClass().getName());
    }

    /**
     * Runs in parallel with other tasks.
     */
    public void execute() {
        start(TaskExecutors.PARALLEL);
    }

    /**
     * Runs after every task started with executeSerial before it, one at a time.
     */
    public void executeSerial() {
        start(TaskExecutors.SERIAL);
    }

    private void start(Executor executor) {
        onPreExecute();
        executor.execute(() -> {
            try {
                doInBackground();
            } catch (Throwable t) {
                TaskExecutors.getMainHandler().post(() -> onError(t));
                return;
            }
            TaskExecutors.getMainHandler().post(this::onSuccess);
        });
    }
}

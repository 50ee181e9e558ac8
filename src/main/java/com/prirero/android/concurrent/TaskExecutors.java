package com.prirero.android.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The threads the tasks of this package run on, and the main-thread handler that delivers their
 * results.
 */
final class TaskExecutors {

    /** Parallel work: each task gets a free thread, idle threads are reused. */
    static final ExecutorService PARALLEL = Executors.newCachedThreadPool(named("task"));

    /** One task after the other, in submission order. */
    static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(named("task-serial"));

    /**
     * Couchbase Lite databases are used from this single thread only, so reads and writes of the
     * local databases never overlap.
     */
    static final ExecutorService CBL = Executors.newSingleThreadExecutor(named("task-cbl"));

    private static Handler mainHandler;

    private TaskExecutors() {
    }

    static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static ThreadFactory named(final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}

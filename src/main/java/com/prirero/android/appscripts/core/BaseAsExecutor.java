package com.prirero.android.appscripts.core;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;
import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Engine-neutral part of the app-script executor. Scripts run on event loops: single threads that
 * each keep the engine's context for the scripts, their callbacks and timers. Blocking work that
 * scripts start (HTTP, database) runs on the app-scripts workers and reports back to the loop.
 * Created initialized; shutdown stops the loops for good (a new executor replaces it).
 */
public abstract class BaseAsExecutor extends AppScriptExecutor {

    private static final String TAG = "BaseAsExecutor";
    private static final int EVENT_LOOPS = 1;
    private static final long SHUTDOWN_WAIT_SECONDS = 5;
    private static final AtomicInteger THREAD_NUMBER = new AtomicInteger();

    private final List<ScheduledExecutorService> eventLoops = new ArrayList<>();
    private final ThreadLocal<ScheduledExecutorService> currentEventLoop = new ThreadLocal<>();
    private final AtomicInteger nextEventLoop = new AtomicInteger();
    private ExecutorService appScriptsWorkers;
    private final AppScripts appScripts = new AppScripts();

    /**
     * A script's own error, as passed to its done callback (first argument).
     */
    public static class AppScriptErrorException extends Exception {
        private static final long serialVersionUID = 2786360244513658532L;
        private final transient Object error;

        public AppScriptErrorException(String scriptName, Object error) {
            super("App script " + scriptName + " failed: " + errorMessage(error));
            this.error = error;
        }

        /**
         * The error as the script gave it (a map, a string ...), converted to Java.
         */
        public Object getError() {
            return error;
        }

        private static String errorMessage(Object error) {
            if (error instanceof Map && ((Map<?, ?>) error).get("message") != null) {
                return String.valueOf(((Map<?, ?>) error).get("message"));
            }
            return String.valueOf(error);
        }
    }

    protected BaseAsExecutor() {
        initialize();
    }

    // ---- lifecycle

    /**
     * Starts the event loops and the workers, then the engine on every loop.
     */
    protected void initialize() {
        for (int i = 0; i < EVENT_LOOPS; i++) {
            final ScheduledExecutorService[] loop = new ScheduledExecutorService[1];
            loop[0] = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(() -> {
                    currentEventLoop.set(loop[0]);
                    runnable.run();
                }, "app-scripts-loop-" + THREAD_NUMBER.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });
            eventLoops.add(loop[0]);
        }
        appScriptsWorkers = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "app-scripts-worker-" + THREAD_NUMBER.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        initializeJsEngine();
    }

    /**
     * Stops the engine (see shutdownJsEngine) and then the loops and workers.
     */
    protected void shutdown() throws ExecutionException {
        try {
            shutdownJsEngine();
        } finally {
            for (ScheduledExecutorService loop : eventLoops) {
                loop.shutdownNow();
            }
            if (appScriptsWorkers != null) {
                appScriptsWorkers.shutdownNow();
            }
        }
    }

    /**
     * Script listeners of document changes end with the engine.
     */
    protected void shutdownJsEngine() throws ExecutionException {
        JsChangeTracker.getInstance().removeAllListenersOnUnload();
    }

    protected abstract void initializeJsEngine();

    public abstract void cleanJsScriptsCache() throws ExecutionException;

    public abstract void killInstance() throws ExecutionException;

    public abstract void reInitInstance() throws ExecutionException;

    @NonNull
    protected abstract <R> LoggingCallableDecorator<R> decorateWithLogging(Callable<R> callable);

    @NonNull
    protected abstract JsEngine<?, ?> getJsEngine();

    protected abstract void runScriptInner(String scriptName, Map<String, Object> inputRecord, String commandName,
                                           JsDoneToJavaCallBack callback);

    /**
     * The scripts modules are loaded from.
     */
    @NonNull
    protected AppScripts getAppScripts() {
        return appScripts;
    }

    // ---- running scripts

    /**
     * The script info's path names the module of the active event's app scripts and, after its last
     * '/', the function the module exports (unless the whole path is a module exporting a function).
     */
    @Override
    public void runScript(AppScriptInfo scriptInfo, OnScriptExecutedCallBack callback) {
        final String path = scriptInfo.getJsPath();
        String scriptName = path;
        String commandName = null;
        final int slash = path == null ? -1 : path.lastIndexOf('/');
        if (slash > 0 && !appScripts.contains(path)) {
            scriptName = path.substring(0, slash);
            commandName = path.substring(slash + 1);
        }
        runScript(scriptName, scriptInfo.getParams(), commandName, callback);
    }

    /**
     * Runs the function of the module (commandName, or the module itself when null) with the input
     * record; the callback gets the script's done(error, result), or the error that stopped it.
     */
    @CallSuper
    public void runScript(String scriptName, Map<String, Object> inputRecord, String commandName,
                          OnScriptExecutedCallBack callback) {
        runScriptInner(scriptName, inputRecord, commandName, new DoneCallBack(scriptName, callback));
    }

    /**
     * Calls the script callback once: the first of done and a thrown error wins.
     */
    private class DoneCallBack implements JsDoneToJavaCallBack {
        private final String scriptName;
        private final OnScriptExecutedCallBack callback;
        private final AtomicBoolean called = new AtomicBoolean();

        DoneCallBack(String scriptName, OnScriptExecutedCallBack callback) {
            this.scriptName = scriptName;
            this.callback = callback;
        }

        @Override
        public void onDone(Object[] args) {
            if (callback == null || called.getAndSet(true)) {
                return;
            }
            final JsEngine<?, ?> engine = getJsEngine();
            final Object error = args.length > 0 ? engine.toJava(args[0]) : null;
            if (error != null && !Boolean.FALSE.equals(error)) {
                callback.onErrorResult(new AppScriptErrorException(scriptName, error));
            } else {
                callback.onSuccessResult(args.length > 1 ? engine.toJava(args[1]) : null);
            }
        }

        @Override
        public void handleErrorResult(Exception e) {
            if (callback == null || called.getAndSet(true)) {
                return;
            }
            callback.onErrorResult(e);
        }
    }

    // ---- event loops and workers

    public <V> Future<V> executeOnEventLoop(Callable<V> task) {
        final int index = Math.abs(nextEventLoop.getAndIncrement() % eventLoops.size());
        return eventLoops.get(index).submit(decorateWithLogging(task));
    }

    /**
     * On the loop of the calling thread (the first loop when called from elsewhere).
     */
    public <V> ScheduledFuture<V> scheduleOnCurrentEventLoop(Callable<V> task, long millis) {
        return getCurrentEventLoop().schedule(decorateWithLogging(task), millis, TimeUnit.MILLISECONDS);
    }

    /**
     * The loop of the calling thread, or the first loop when the caller is no loop thread.
     */
    @NonNull
    public ScheduledExecutorService getCurrentEventLoop() {
        final ScheduledExecutorService loop = currentEventLoop.get();
        return loop != null ? loop : eventLoops.get(0);
    }

    /**
     * Whether the calling thread is the thread of that loop.
     */
    public boolean isOnEventLoop(ScheduledExecutorService loop) {
        return currentEventLoop.get() == loop;
    }

    /**
     * Runs the task on the given loop (in place when called on it), logged and reported like all
     * work of the loops.
     */
    public void executeOnEventLoop(ScheduledExecutorService loop, Callable<?> task) {
        final Callable<?> decorated = decorateWithLogging(task);
        if (isOnEventLoop(loop)) {
            try {
                decorated.call();
            } catch (Exception e) {
                // logged and reported by the decorator
            }
        } else {
            loop.submit(decorated);
        }
    }

    public void executeAppScriptsWorker(VoidCallable command) {
        appScriptsWorkers.submit(decorateWithLogging(() -> {
            command.call();
            return null;
        }));
    }

    protected <V> void executeOnEachEventLoop(String taskName, Callable<V> task) {
        PrireRoLog.d(TAG, "On each event loop: " + taskName);
        for (ScheduledExecutorService loop : eventLoops) {
            loop.submit(decorateWithLogging(task));
        }
    }

    protected <V> void executeOnEachEventLoopSync(String taskName, Callable<V> task) throws ExecutionException {
        final List<Future<V>> futures = new ArrayList<>();
        for (ScheduledExecutorService loop : eventLoops) {
            futures.add(submitOrRunInPlace(taskName, loop, task));
        }
        for (Future<V> future : futures) {
            await(taskName, future);
        }
    }

    protected <V> V executeOnEventLoopSync(String taskName, Callable<V> task) throws ExecutionException {
        return await(taskName, submitOrRunInPlace(taskName, getCurrentEventLoop(), task));
    }

    /**
     * A loop thread can't wait for itself: there the task runs in place.
     */
    private <V> Future<V> submitOrRunInPlace(String taskName, ScheduledExecutorService loop, Callable<V> task)
            throws ExecutionException {
        if (!isOnEventLoop(loop)) {
            return loop.submit(decorateWithLogging(task));
        }
        final java.util.concurrent.FutureTask<V> inPlace = new java.util.concurrent.FutureTask<>(decorateWithLogging(task));
        inPlace.run();
        return inPlace;
    }

    private <V> V await(String taskName, Future<V> future) throws ExecutionException {
        try {
            return future.get(SHUTDOWN_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ExecutionException("Interrupted: " + taskName, e);
        } catch (java.util.concurrent.TimeoutException e) {
            throw new ExecutionException("Timed out: " + taskName, e);
        }
    }
}

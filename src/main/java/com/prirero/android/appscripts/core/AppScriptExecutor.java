package com.prirero.android.appscripts.core;

import androidx.annotation.NonNull;

import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.utils.PrireRoLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Entry point for running app scripts from the rest of the app. The script engine (BaseAsExecutor
 * and its Rhino implementation) extends it and registers how to reach its current instance with
 * setInstanceProvider, so getInstance() always returns the engine's instance of the moment (also
 * after it was killed or re-initialised).
 */
public abstract class AppScriptExecutor {

    private static final String TAG = "AppScriptExecutor";

    /**
     * How long runScriptSynchronously waits for the script's result.
     */
    public static final long SYNCHRONOUS_TIMEOUT_SECONDS = 30;

    /**
     * Gives the current executor of the script engine.
     */
    public interface InstanceProvider {
        AppScriptExecutor get();
    }

    private static volatile InstanceProvider instanceProvider;

    public static void setInstanceProvider(InstanceProvider provider) {
        instanceProvider = provider;
    }

    /**
     * @throws IllegalStateException when no script engine has registered itself
     */
    @NonNull
    public static AppScriptExecutor getInstance() {
        final InstanceProvider provider = instanceProvider;
        final AppScriptExecutor executor = provider == null ? null : provider.get();
        if (executor == null) {
            throw new IllegalStateException("No app-script engine is registered");
        }
        return executor;
    }

    /**
     * Runs the script with its params as input record; the callback gets the result.
     */
    public abstract void runScript(AppScriptInfo scriptInfo, OnScriptExecutedCallBack callback);

    /**
     * Thread, context and scope the engine is on, for logs.
     */
    @NonNull
    public abstract String getDebugInfo();

    /**
     * Runs the script with one more input value (argName) besides its own params and does not
     * wait; a failure is only logged. The given script info is not changed.
     */
    public void performScript(AppScriptInfo scriptInfo, String argName, Map<String, Object> arg) {
        runScript(withArgument(scriptInfo, argName, arg), new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object result) {
                PrireRoLog.d(TAG, "Script done: " + scriptInfo.getJsPath());
            }

            @Override
            public void onErrorResult(Throwable throwable) {
                PrireRoLog.w(TAG, "Script failed: " + scriptInfo.getJsPath(), throwable);
            }
        });
    }

    /**
     * Runs the script with one more input value (key) and waits for its result. Must not be called
     * on the engine's own thread.
     *
     * @throws ExecutionException when the script reports an error (its cause)
     * @throws TimeoutException   when no result came within SYNCHRONOUS_TIMEOUT_SECONDS
     */
    public Object runScriptSynchronously(AppScriptInfo scriptInfo, String key, Object value) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();

        runScript(withArgument(scriptInfo, key, value), new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object res) {
                result.set(res);
                done.countDown();
            }

            @Override
            public void onErrorResult(Throwable throwable) {
                error.set(throwable == null ? new RuntimeException("Script failed without error") : throwable);
                done.countDown();
            }
        });

        if (!done.await(SYNCHRONOUS_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            throw new TimeoutException("No result from script " + scriptInfo.getJsPath());
        }
        if (error.get() != null) {
            throw new ExecutionException(error.get());
        }
        return result.get();
    }

    /**
     * A copy of the script info whose params also hold key -> value (the value wins over a param
     * of the same name).
     */
    protected static AppScriptInfo withArgument(AppScriptInfo scriptInfo, String key, Object value) {
        final AppScriptInfo copy = new AppScriptInfo();
        copy.setJsPath(scriptInfo.getJsPath());
        final Map<String, Object> params = new HashMap<>(scriptInfo.getParams());
        params.put(key, value);
        copy.setParams(params);
        return copy;
    }
}

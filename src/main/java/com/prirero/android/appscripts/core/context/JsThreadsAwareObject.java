package com.prirero.android.appscripts.core.context;

import androidx.annotation.Nullable;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.utils.PrireRoLog;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Base of the objects handed to scripts: blocking work they start runs on the app-scripts workers,
 * and its result goes back to the script's callback (which runs on the script's thread).
 */
public class JsThreadsAwareObject {

    private static final String TAG = "JsThreadsAwareObject";

    public PrireRoApplication getApp() {
        return PrireRoApplication.getInstance();
    }

    /**
     * Runs the work on a worker and calls the callback with the arguments it returns; when the work
     * throws, the callback gets an error {message} as its only argument.
     */
    public void executeAppScriptsWorkers(Callable<Object[]> work, @Nullable AsFunction callback) {
        JsEngine.getInstance().getAsExecutor().executeAppScriptsWorker(() -> {
            Object[] result;
            try {
                result = work.call();
            } catch (Exception e) {
                PrireRoLog.w(TAG, "App script work failed", e);
                result = toArray(Collections.singletonMap("message", String.valueOf(e.getMessage())));
            }
            if (callback != null) {
                callback.callback(result == null ? new Object[0] : result);
            }
        });
    }

    public Object[] toArray(Object... args) {
        return args;
    }
}

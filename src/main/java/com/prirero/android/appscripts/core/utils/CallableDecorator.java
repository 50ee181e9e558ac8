package com.prirero.android.appscripts.core.utils;

import java.util.concurrent.Callable;

/**
 * Runs a callable with a hook before it and a hook for its failure; the failure is rethrown after
 * the hook ran.
 */
public abstract class CallableDecorator<V> implements Callable<V> {

    protected final Callable<V> decoratedCallable;
    protected Runnable preExecuteCallBack;
    protected ErrorCallBack onErrorCallBack;

    public interface ErrorCallBack {
        void onError(Throwable throwable);
    }

    public CallableDecorator(Callable<V> callable) {
        this.decoratedCallable = callable;
    }

    @Override
    public V call() throws Exception {
        try {
            if (preExecuteCallBack != null) {
                preExecuteCallBack.run();
            }
            return decoratedCallable.call();
        } catch (Exception e) {
            if (onErrorCallBack != null) {
                onErrorCallBack.onError(e);
            }
            throw e;
        }
    }
}

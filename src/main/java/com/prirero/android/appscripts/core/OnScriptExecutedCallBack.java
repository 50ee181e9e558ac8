package com.prirero.android.appscripts.core;

/**
 * Result of one app-script run: exactly one of the two methods is called, on the thread of the
 * script engine.
 */
public interface OnScriptExecutedCallBack {

    void onSuccessResult(Object result);

    void onErrorResult(Throwable throwable);
}

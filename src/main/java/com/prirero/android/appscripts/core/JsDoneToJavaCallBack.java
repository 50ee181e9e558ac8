package com.prirero.android.appscripts.core;

/**
 * Receives the end of one script run: the arguments the script passed to its done callback, or the
 * error that stopped the script before it called done.
 */
public interface JsDoneToJavaCallBack {

    void onDone(Object[] args);

    void handleErrorResult(Exception e);
}

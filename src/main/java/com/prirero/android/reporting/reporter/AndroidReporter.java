package com.prirero.android.reporting.reporter;

import com.prirero.android.utils.PrireRoLog;

/**
 * Reports errors of the app itself that surfaced while running app scripts (the app-side
 * counterpart of SentryAppScriptsReporter). There is no remote error service in this build:
 * reports go to the app log.
 */
public class AndroidReporter {

    private static final String TAG = "AndroidReporter";

    /**
     * @param throwable                 the error as the app saw it
     * @param jsEngineSpecificException the engine's own exception around it, if any (may be null)
     */
    public void reportJsRelatedException(Throwable throwable, Exception jsEngineSpecificException) {
        if (jsEngineSpecificException != null && jsEngineSpecificException != throwable) {
            PrireRoLog.e(TAG, "Script engine error: " + jsEngineSpecificException, throwable);
        } else {
            PrireRoLog.e(TAG, "Error while running app scripts", throwable);
        }
    }
}

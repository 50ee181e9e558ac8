package com.prirero.android.reporting.reporter;

import androidx.annotation.NonNull;

import com.prirero.android.utils.PrireRoLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports errors of the event's app scripts (as opposed to errors of the app itself, see
 * AndroidReporter). There is no remote error service in this build: reports go to the app log.
 */
public class SentryAppScriptsReporter {

    private static final String TAG = "AppScriptsReporter";

    public void reportAppScriptError(JsErrorInfo jsErrorInfo) {
        if (jsErrorInfo == null) {
            return;
        }
        PrireRoLog.e(TAG, jsErrorInfo.toString(), jsErrorInfo.getThrowable());
    }

    /**
     * One failed script run, as seen from the script's side: which script, its input, and the
     * error with the script-level message and stack.
     */
    public static class JsErrorInfo {

        private final String jsScriptName;
        private final Map<String, Object> scriptParams;
        private final String message;
        private final String jsStackTrace;
        private final Throwable throwable;

        public JsErrorInfo(String jsScriptName, Map<String, Object> scriptParams, String message,
                           String jsStackTrace, Throwable throwable) {
            this.jsScriptName = jsScriptName;
            this.scriptParams = scriptParams == null
                    ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(scriptParams));
            this.message = message;
            this.jsStackTrace = jsStackTrace;
            this.throwable = throwable;
        }

        public String getJsScriptName() {
            return jsScriptName;
        }

        public Map<String, Object> getScriptParams() {
            return scriptParams;
        }

        public String getMessage() {
            return message;
        }

        public String getJsStackTrace() {
            return jsStackTrace;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        @NonNull
        @Override
        public String toString() {
            return "App script error in " + jsScriptName + ": " + message
                    + (jsStackTrace == null ? "" : "\n" + jsStackTrace)
                    + "\nparams: " + scriptParams;
        }
    }

    /**
     * Thrown by the engine around a failed top-level script call, so the reporting can tell which
     * script failed and with what input; the real error is the cause.
     */
    public static class TopLevelAppScriptCallException extends Exception {

        private static final long serialVersionUID = -1383064585786514745L;

        private final String jsScriptName;
        private final transient Map<String, Object> scriptParams;

        @SuppressWarnings("unchecked")
        public TopLevelAppScriptCallException(String message, Exception cause, String jsScriptName, Map scriptParams) {
            super(message, cause);
            this.jsScriptName = jsScriptName;
            this.scriptParams = scriptParams;
        }

        public String getJsScriptName() {
            return jsScriptName;
        }

        /**
         * The input record of the script; null when the script had none.
         */
        public Map<String, Object> getScriptParams() {
            return scriptParams;
        }
    }
}

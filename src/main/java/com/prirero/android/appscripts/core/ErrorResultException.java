package com.prirero.android.appscripts.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * An error result that names its case (e.g. "No connection"), so that screens can react to known
 * failures. {@link #handleCase} also recognises the cases of plain failures.
 */
public class ErrorResultException extends Exception {

    private static final long serialVersionUID = -6286043958137245128L;

    public static final String CASE_NO_CONNECTION = "No connection";
    /** The error code app scripts give when the server cannot be reached. */
    static final int NO_CONNECTION_ERROR_CODE = 4000;

    public interface CaseHandler {
        void onCase(@NonNull String caseKey);
    }

    private final String caseKey;

    public ErrorResultException(@NonNull String caseKey, @Nullable String message) {
        super(message != null ? message : caseKey);
        this.caseKey = caseKey;
    }

    @NonNull
    public String getCaseKey() {
        return caseKey;
    }

    /**
     * Hands the case of the error to the handler: the case of an ErrorResultException in its
     * causes, or "No connection" for a host that cannot be resolved or reached, a timeout, or an
     * app script's no-connection error. Other errors have no case, and the handler is not called.
     */
    public static void handleCase(@Nullable Throwable error, @NonNull CaseHandler handler) {
        final String caseKey = findCase(error);
        if (caseKey != null) {
            handler.onCase(caseKey);
        }
    }

    @Nullable
    private static String findCase(@Nullable Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof ErrorResultException) {
                return ((ErrorResultException) t).caseKey;
            }
            if (t instanceof UnknownHostException || t instanceof ConnectException
                    || t instanceof InterruptedIOException) {
                return CASE_NO_CONNECTION;
            }
            if (t instanceof BaseAsExecutor.AppScriptErrorException
                    && ((BaseAsExecutor.AppScriptErrorException) t).getError() instanceof Map) {
                final Object code = ((Map<?, ?>) ((BaseAsExecutor.AppScriptErrorException) t).getError()).get("error_code");
                if (code instanceof Number && ((Number) code).intValue() == NO_CONNECTION_ERROR_CODE) {
                    return CASE_NO_CONNECTION;
                }
            }
        }
        return null;
    }
}

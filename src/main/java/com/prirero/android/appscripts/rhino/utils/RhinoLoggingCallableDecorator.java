package com.prirero.android.appscripts.rhino.utils;

import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.WrappedException;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Reports a script error (Rhino's RhinoException) to the app-scripts reporter, with the script
 * name, input, message and script stack; an app error a script ran into (a Java exception wrapped by
 * Rhino) or any other failure also to the app's reporter.
 */
public class RhinoLoggingCallableDecorator<R> extends LoggingCallableDecorator<R> {

    public RhinoLoggingCallableDecorator(Callable<R> callable) {
        super(callable);
    }

    @Override
    protected void report(Throwable throwable, String jsScriptName, Map<String, Object> scriptParams) {
        if (throwable instanceof RhinoException) {
            final RhinoException jsException = (RhinoException) throwable;
            reportToJsProject(new SentryAppScriptsReporter.JsErrorInfo(jsScriptName, scriptParams,
                    jsException.details(), jsException.getScriptStackTrace(), throwable));
            if (throwable instanceof WrappedException) {
                reportToAndroidProject(((WrappedException) throwable).getWrappedException(), jsException);
            }
        } else {
            reportToAndroidProject(throwable, null);
        }
    }
}

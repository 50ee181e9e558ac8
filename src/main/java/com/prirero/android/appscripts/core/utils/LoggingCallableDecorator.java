/*
 * Wraps a Callable and installs two inherited hooks: a check that the wrapped callable is not
 * null, and an error handler that logs and then reports. The error handler unwraps a
 * TopLevelAppScriptCallException to recover its cause, script name and script parameters. Any
 * other throwable is used as-is, with no name and no parameters. Logging goes through Timber along
 * with the executor's debug info. Reporting is left to the subclass, which can pass errors to the
 * application's Android reporter or its app-scripts reporter through the two helpers.
 */
package com.prirero.android.appscripts.core.utils;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AppScriptExecutor;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;

import java.util.Map;
import java.util.concurrent.Callable;

import timber.log.Timber;

public abstract class LoggingCallableDecorator<V> extends CallableDecorator<V> {

  protected static final String TAG = "LoggingCallableDecorator";

  {
    // This is an instance initializer, so it runs after the CallableDecorator constructor returns
    // and overwrites whatever that constructor left in these inherited fields.
    preExecuteCallBack = this::verifyNotNullRunnable;
    onErrorCallBack = this::logAndReport;
  }

  public LoggingCallableDecorator(Callable<V> callable) {
    super(callable);
  }

  private void log(Throwable exception, String scriptName) {
    Timber.e(exception, "Error at running JS : " + scriptName + "," + AppScriptExecutor.getInstance().getDebugInfo());
  }

  protected abstract void report(Throwable throwable, String jsScriptName, Map<String, Object> scriptParams);

  protected Callable<V> getJsRelatedCallable() {
    return decoratedCallable;
  }

  /**
   * For example, executeScript wraps a failure e for script "a" with output map m. This method
   * then logs e with "a", and reports e, "a" and m.
   */
  protected void logAndReport(Throwable throwable) {
    Throwable exception;
    String jsScriptName;
    Map<String, Object> params = null;
    if (throwable instanceof SentryAppScriptsReporter.TopLevelAppScriptCallException) {
      final SentryAppScriptsReporter.TopLevelAppScriptCallException wrapper =
          (SentryAppScriptsReporter.TopLevelAppScriptCallException) throwable;
      exception = wrapper.getCause();
      jsScriptName = wrapper.getJsScriptName();
      params = wrapper.getScriptParams();
    } else {
      exception = throwable;
      // params keeps its null initial value here, so report receives null for both the name and
      // the parameters.
      jsScriptName = null;
    }
    log(exception, jsScriptName);
    report(exception, jsScriptName, params);
  }

  protected void reportToAndroidProject(Throwable throwable, Exception jsEngineSpecificException) {
    PrireRoApplication.getInstance().getAndroidReporter().reportJsRelatedException(throwable, jsEngineSpecificException);
  }

  protected void reportToJsProject(SentryAppScriptsReporter.JsErrorInfo jsErrorInfo) {
    PrireRoApplication.getInstance().getAppScriptsReporter().reportAppScriptError(jsErrorInfo);
  }

  protected void verifyNotNullRunnable() {
    if (getJsRelatedCallable() == null)
      throw new RuntimeException("jsRelatedRunnable is NULL");
  }
}

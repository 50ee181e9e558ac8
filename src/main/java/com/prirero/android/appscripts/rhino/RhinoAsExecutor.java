/*
 * Runs JavaScript app scripts on Rhino and keeps one Context and one top-level scope for each
 * event-loop thread, held in ThreadLocals. initializeJsEngine creates fresh ThreadLocals and sends
 * an initialize task to every event loop. initializeContext enters a Context and builds the scope
 * with a console, a timeout class and a require function that loads modules from the app scripts.
 * executeScript compiles a script into a function and calls it with three arguments: a context
 * object, the output map and a callback. Any failure is rethrown as a
 * TopLevelAppScriptCallException, which LoggingCallableDecorator unwraps. Killing the singleton
 * swaps in NullStateAsExecutor.
 */
package com.prirero.android.appscripts.rhino;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.couchbase.lite.javascript.CustomWrapFactory;
import com.prirero.android.appscripts.core.BaseAsExecutor;
import com.prirero.android.appscripts.core.JsDoneToJavaCallBack;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.context.AsContext;
import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.appscripts.rhino.utils.RhinoJsUtils;
import com.prirero.android.appscripts.rhino.utils.RhinoLoggingCallableDecorator;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.RequireBuilder;
import org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider;

import patched.org.mozilla.javascript.commonjs.module.PatchedRequire;

/**
 * This is an wrapper for App script executor and is responsible for creating, initialising and managing App scripts.
 */
public class RhinoAsExecutor extends BaseAsExecutor {

  protected static final String TAG = RhinoAsExecutor.class.getSimpleName();
  /**
   * Created lazily by getInstance. It is replaced by killInstanceStatic and reInitInstanceStatic.
   */
  protected static RhinoAsExecutor instance;
  /**
   * A Rhino Context is bound to the thread that entered it, so each event-loop thread keeps its
   * own Context and scope here.
   */
  private ThreadLocal<Context> threadLocalContext;
  private ThreadLocal<ScriptableObject> threadLocalScope;

  /**
   * Its overridden entry points either do nothing or return the shared NullStateScheduledFuture,
   * so a killed singleton neither schedules work nor runs scripts through them.
   */
  public static class NullStateAsExecutor extends RhinoAsExecutor implements NullStateExecutor {
    @Override
    public <V> Future<V> executeOnEventLoop(Callable<V> task) {
      return NullStateScheduledFuture.instance;
    }

    @Override
    public <V> ScheduledFuture<V> scheduleOnCurrentEventLoop(Callable<V> task, long millis) {
      return NullStateScheduledFuture.instance;
    }

    @Override
    protected void clearRequireCacheAndContext() {
    }

    @Override
    public void executeAppScriptsWorker(VoidCallable command) {
    }

    @Override
    protected void initialize() {
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void runScript(String scriptName, Map<String, Object> inputRecord, String commandName,
                          OnScriptExecutedCallBack callback) {
    }

    @Override
    protected void shutdown() {
    }
  }

  /**
   * Private, so instances come only from createAsExecutorInner and the nested NullStateAsExecutor.
   */
  private RhinoAsExecutor() {

  }

  @NonNull
  private static RhinoAsExecutor createAsExecutorInner() {
    return new RhinoAsExecutor();
  }

  @SuppressWarnings("squid:S1166")
  private void clearContext() throws ExecutionException {
    // Context and scope live per thread, so the clean-up is sent to every event loop rather than
    // to just one.
    executeOnEachEventLoopSync("clean-up context/scope", new ClearContextTask(this));
  }

  private void clearRequire() throws ExecutionException {
    // Require clean-up is sent to a single event loop, using the shared ClearRequireTask.
    executeOnEventLoopSync("clean Require", ClearRequireTask.INSTANCE);
  }

  /**
   * Fresh ThreadLocals make any context or scope stored earlier unreachable through this executor.
   * Every event loop then initializes its own pair.
   */
  @Override
  protected synchronized void initializeJsEngine() {
    threadLocalContext = new ThreadLocal<>();
    threadLocalScope = new ThreadLocal<>();
    executeOnEachEventLoop("initialize", new InitializeContextTask(this));
  }

  @NonNull
  private String getContextDebugInfo() {
    Context context = getContextInner();
    // Gives "context-" plus the identity hash, or "context-null" on a thread that has no context.
    return context != null ? "context-" + context.hashCode() : "context-null";
  }

  private Context getContextInner() {
    return threadLocalContext.get();
  }

  @NonNull
  private String getCurrentThreadDebugInfo() {
    Thread cThread = Thread.currentThread();
    // For example, "thread: loop-1 {42}".
    return "thread: " + cThread.getName() + " {" + cThread.getId() + "}";
  }

  public static synchronized RhinoAsExecutor getInstance() {
    if (instance == null)
      instance = createAsExecutorInner();
    return instance;
  }

  @NonNull
  private String getScopeDebugInfo() {
    ScriptableObject scope = getScopeInner();
    return scope != null ? "scope-" + scope.hashCode() : "scope-null";
  }

  private ScriptableObject getScopeInner() {
    return threadLocalScope.get();
  }

  @WorkerThread
  public static void killInstanceStatic() throws ExecutionException {
    // Once the null-state executor is installed, instance is non-null, so getInstance keeps
    // returning it until reInitInstanceStatic runs.
    final RhinoAsExecutor prev = instance;
    if (prev != null)
      prev.shutdown();
    instance = new NullStateAsExecutor();
  }

  @WorkerThread
  private static synchronized void reInitInstanceStatic() throws ExecutionException {
    if (instance != null)
      instance.shutdown();
    instance = createAsExecutorInner();
  }

  /**
   * Must run on a thread where initializeContext has run, or getContext and getScope will throw.
   */
  public void executeScript(final Map outputMap, final JsDoneToJavaCallBack onClientRhinoDoneCallBack,//NOSONAR parameters as is
                            String _javaScript, String _name) throws Exception {//NOSONAR parameters as is
    try {
      Object[] scriptParams = new Object[3];
      scriptParams[0] = getJsEngine().newObject(AsContext.class);
      // A null or empty output map becomes an empty JS object. Otherwise the map is wrapped
      // against this thread's scope.
      scriptParams[1] = (outputMap == null || outputMap.isEmpty()) ? new NativeObject() : Context.javaToJS(outputMap, getScope());
      scriptParams[2] = new RhinoCallBackWrapper(onClientRhinoDoneCallBack);

      Function function = getContext().compileFunction(getScope(), _javaScript, _name, 1, null);
      function.call(getContext(), getScope(), getScope(), scriptParams);
    } catch (Exception e) {
      try {
        // The callback hears of the failure first. Anything it throws is logged as a warning, so
        // the wrapped rethrow below still happens.
        onClientRhinoDoneCallBack.handleErrorResult(e);
      } catch (Throwable t) {
        PrireRoLog.w(TAG, "Unable to handle AS errors", e);
      }

      throw new SentryAppScriptsReporter.TopLevelAppScriptCallException("As failed", e, _name, outputMap);
    }
  }

  /**
   * The ThreadLocals are cleared before Context.exit. Rhino requires exit to run on the same
   * thread that entered.
   */
  public void exitContext() throws Exception {
    threadLocalContext.remove();
    threadLocalScope.remove();
    Context.exit();
  }

  public void initializeContext() throws Exception {
    Context lContext = Context.enter();
    // Level -1 makes Rhino interpret scripts instead of generating bytecode.
    lContext.setOptimizationLevel(-1);
    // Creates the standard JS objects without the LiveConnect Java package bindings.
    ScriptableObject lScope = lContext.initSafeStandardObjects();
    // Stored before the wrap factory and globals are set, so later calls on this thread find this
    // pair.
    threadLocalContext.set(lContext);
    threadLocalScope.set(lScope);
    lContext.setWrapFactory(new CustomWrapFactory(lScope));
    ScriptableObject.putProperty(lScope, "console", Context.javaToJS(new AsConsole(), lScope));
    RhinoJsUtils.defineClass(lScope, RhinoTimeOutProvider.class);

    // Module sources come from the app scripts, held in a cache that uses soft references.
    final AppScriptsModuleProvider provider = new AppScriptsModuleProvider(getAppScripts());

    final SoftCachingModuleScriptProvider moduleScriptProvider = new SoftCachingModuleScriptProvider(provider);

    final RequireBuilder requireBuilder = new RequireBuilder();
    requireBuilder.setModuleScriptProvider(moduleScriptProvider);
    final PatchedRequire require = new PatchedRequire(lContext, lScope, moduleScriptProvider, null, null, true);
    require.setParentScope(lScope);
    require.setPrototype(lScope);
    // Installs require as a global in the scope, so scripts can load other app scripts as modules.
    require.install(lScope);
  }

  @Override
  public void cleanJsScriptsCache() throws ExecutionException {
    clearRequire();
  }

  @WorkerThread
  protected void clearRequireCacheAndContext() throws ExecutionException {
    // The module cache is cleared first, while contexts still exist, and the per-thread contexts
    // after that.
    clearRequire();
    clearContext();
  }

  @NonNull
  @Override
  protected <R> LoggingCallableDecorator<R> decorateWithLogging(Callable<R> callable) {
    // Failures of tasks wrapped this way reach LoggingCallableDecorator.logAndReport.
    return new RhinoLoggingCallableDecorator<>(callable);
  }

  @NonNull
  public Context getContext() {
    Context context = getContextInner();
    // Reached on a thread that never ran initializeContext, or after exitContext.
    if (context == null)
      throw new RuntimeException("No context found for thread: " + getDebugInfo());
    return context;
  }

  @NonNull
  @Override
  public String getDebugInfo() {
    // For example, "(thread: loop-1 {42}, context-123, scope-456)".
    return "(" + getCurrentThreadDebugInfo()
        + ", " + getContextDebugInfo()
        + ", " + getScopeDebugInfo()
        + ")";
  }

  @Override
  @NonNull
  protected JsEngine<?, ?> getJsEngine() {
    return RhinoJsEngine.INSTANCE;
  }

  @NonNull
  public ScriptableObject getScope() {
    ScriptableObject scope = getScopeInner();
    if (scope == null)
      throw new RuntimeException("No scope found for thread: " + getDebugInfo());
    return scope;
  }

  @Override
  @WorkerThread
  public void killInstance() throws ExecutionException {
    // Acts on the static singleton, whichever instance this is called on.
    killInstanceStatic();
  }

  @Override
  public void reInitInstance() throws ExecutionException {
    reInitInstanceStatic();
  }

  @Override
  protected void runScriptInner(String scriptName, Map<String, Object> inputRecord, String commandName,
                                JsDoneToJavaCallBack callback) {
    // Queues the run and returns at once. The result reaches the callback later.
    executeOnEventLoop(new RunScriptTask(this, inputRecord, callback, scriptName, commandName));
  }

  @Override
  protected void shutdownJsEngine() throws ExecutionException {
    // Base shutdown runs first, then the require and context clean-up. NullStateAsExecutor
    // overrides that clean-up to do nothing.
    super.shutdownJsEngine();
    clearRequireCacheAndContext();
  }

  /**
   * Passed as the script's third argument. When the script calls it, every argument goes to onDone
   * and JS receives undefined.
   */
  private class RhinoCallBackWrapper extends BaseFunction {
    private static final long serialVersionUID = 7774618789289040750L;
    private final JsDoneToJavaCallBack callback;

    public RhinoCallBackWrapper(JsDoneToJavaCallBack callBackHandler) {
      this.callback = callBackHandler;
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj,
                       Object[] args) {

      callback.onDone(args);

      return getJsEngine().getUndefined();
    }

  }
}

package com.prirero.android.appscripts.rhino;

import com.prirero.android.appscripts.core.BaseAsExecutor;
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.util.concurrent.ScheduledExecutorService;

/**
 * A Rhino script function as the app calls it: from any thread, it runs on the event loop it was
 * created on (whose context and scope it belongs to), its arguments converted to script values.
 */
public class RhinoAsFunction implements AsFunctionListener {

    private final Function function;
    private final Scriptable scope;
    private final BaseAsExecutor executor;
    private final ScheduledExecutorService eventLoop;

    public RhinoAsFunction(Function function, BaseAsExecutor executor) {
        this.function = function;
        this.scope = ScriptableObject.getTopLevelScope(function);
        this.executor = executor;
        this.eventLoop = executor.getCurrentEventLoop();
    }

    @Override
    public void callback(Object... args) {
        executor.executeOnEventLoop(eventLoop, () -> {
            final Object[] jsArgs = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < jsArgs.length; i++) {
                jsArgs[i] = Context.javaToJS(args[i], scope);
            }
            return function.call(Context.getCurrentContext(), scope, scope, jsArgs);
        });
    }

    public Function getFunction() {
        return function;
    }
}

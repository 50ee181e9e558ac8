/*
 * Installs the four timer globals as closures over the defining scope and keeps every live timer
 * in one static id-to-future map shared by all scopes. Setting a timer takes a new id, schedules
 * the function through the executor and records the future. Clearing removes the id and cancels
 * its future, and a run that finds its id gone does nothing. Intervals schedule their next run
 * from inside each run.
 */
package com.prirero.android.appscripts.rhino;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The scripts' timers: defining this class in a scope (RhinoJsUtils.defineClass) puts the global
 * functions setTimeout, clearTimeout, setInterval and clearInterval there. A timer's function runs
 * on the event loop that set it.
 */
public class RhinoTimeOutProvider extends ScriptableObject {

    private static final long serialVersionUID = -2415412830385620216L;
    /**
     * Ids start at 1 and are not reused while the process lives.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Map<Integer, ScheduledFuture<?>> TIMERS = new ConcurrentHashMap<>();

    @Override
    public String getClassName() {
        return "RhinoTimeOutProvider";
    }

    /**
     * Called by ScriptableObject.defineClass instead of defining a constructor.
     */
    public static void init(Context cx, Scriptable scope, boolean sealed) {
        define(scope, "setTimeout", false, false);
        define(scope, "setInterval", true, false);
        define(scope, "clearTimeout", false, true);
        define(scope, "clearInterval", true, true);
    }

    private static void define(Scriptable scope, String name, boolean repeat, boolean clear) {
        ScriptableObject.putProperty(scope, name, new BaseFunction() {
            private static final long serialVersionUID = 1L;

            @Override
            public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                if (clear) {
                    if (args.length > 0) {
                        // The id is taken as a number, so clearTimeout('3') cancels timer 3; an
                        // unknown or already finished id changes nothing.
                        cancel((int) Context.toNumber(args[0]));
                    }
                    return Undefined.instance;
                }
                if (args.length == 0 || !(args[0] instanceof Function)) {
                    throw ScriptRuntimeError.of(name + " needs a function");
                }
                // Missing, negative or non-numeric delays run as soon as possible: -50 becomes 0,
                // and NaN casts to 0.
                final long delay = args.length > 1 ? Math.max(0, (long) Context.toNumber(args[1])) : 0;
                // Arguments after the delay are passed to the function on every run, as in
                // setTimeout(f, 10, a, b).
                final Object[] extra = args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new Object[0];
                final int id = NEXT_ID.incrementAndGet();
                schedule(id, (Function) args[0], scope, delay, repeat, extra);
                return id;
            }
        });
    }

    private static void schedule(int id, Function function, Scriptable scope, long delay, boolean repeat, Object[] args) {
        final ScheduledFuture<?> future = RhinoAsExecutor.getInstance().scheduleOnCurrentEventLoop(() -> {
            // A timer cleared after this run was queued finds its id gone and is skipped.
            if (!TIMERS.containsKey(id)) {
                return null;
            }
            if (repeat) {
                // The next run is scheduled before this one calls the function, and its put
                // replaces the stored future, so clearInterval cancels the pending run rather than
                // the finished one.
                schedule(id, function, scope, delay, true, args);
            } else {
                TIMERS.remove(id);
            }
            function.call(Context.getCurrentContext(), scope, scope, args);
            return null;
        }, delay);
        TIMERS.put(id, future);
    }

    private static void cancel(int id) {
        final ScheduledFuture<?> future = TIMERS.remove(id);
        if (future != null) {
            future.cancel(false);
        }
    }

    /**
     * A script error for a wrong timer call.
     */
    private static final class ScriptRuntimeError {
        static RuntimeException of(String message) {
            return org.mozilla.javascript.ScriptRuntime.typeError(message);
        }
    }
}

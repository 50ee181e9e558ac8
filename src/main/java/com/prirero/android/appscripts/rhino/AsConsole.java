/*
 * Console object for scripts: each level writes one line to the app log under the AppScript tag,
 * built by format from the arguments. Script objects are turned into JSON when a Rhino context is
 * current on the calling thread; everything else, or JSON that fails, uses its plain string form.
 */
package com.prirero.android.appscripts.rhino;

import com.prirero.android.utils.PrireRoLog;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * The scripts' console: log, info, debug, warn and error go to the app log, the arguments joined
 * by spaces (objects as JSON).
 */
public class AsConsole {

    private static final String TAG = "AppScript";

    public void log(Object... args) {
        PrireRoLog.i(TAG, format(args));
    }

    public void info(Object... args) {
        PrireRoLog.i(TAG, format(args));
    }

    public void debug(Object... args) {
        PrireRoLog.d(TAG, format(args));
    }

    public void warn(Object... args) {
        PrireRoLog.w(TAG, format(args));
    }

    public void error(Object... args) {
        PrireRoLog.e(TAG, format(args));
    }

    /**
     * Arguments are joined by single spaces, so ("count", {n: 2}) gives count {"n":2}, and no
     * arguments give an empty line.
     */
    static String format(Object... args) {
        final StringBuilder text = new StringBuilder();
        for (Object arg : args) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(toText(arg));
        }
        return text.toString();
    }

    private static String toText(Object arg) {
        final Context context = Context.getCurrentContext();
        // Functions are excluded, and without a current Context on this thread objects skip JSON
        // and use the string form below.
        if (arg instanceof Scriptable && !(arg instanceof org.mozilla.javascript.Function) && context != null) {
            final Scriptable scope = ScriptableObject.getTopLevelScope((Scriptable) arg);
            try {
                final Object json = NativeJSON.stringify(context, scope, arg, null, null);
                // stringify gives Undefined for values JSON cannot represent, which also falls
                // back to the string form.
                if (!(json instanceof Undefined)) {
                    return Context.toString(json);
                }
            } catch (RuntimeException e) {
                // not JSON-able (e.g. cyclic): plain string form below
            }
        }
        // Script-like values use Rhino's string conversion, so null and undefined print as those
        // words; other Java objects use String.valueOf.
        return arg instanceof Scriptable || arg instanceof CharSequence || arg instanceof Number
                || arg instanceof Boolean || arg == null || arg instanceof Undefined
                ? Context.toString(arg) : String.valueOf(arg);
    }
}

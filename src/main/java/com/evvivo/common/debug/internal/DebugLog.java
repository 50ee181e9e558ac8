/*
 * Wraps android.util.Log behind one static switch that starts off. Each level method passes its
 * tag, message and optional throwable to the matching Log call only after setEnabled(true); while
 * disabled, every call returns without logging.
 */
package com.evvivo.common.debug.internal;

import android.util.Log;

/**
 * Logging that is only active when enabled.
 */
public class DebugLog {


    /**
     * Starts false and is shared by all callers, so one setEnabled call turns logging on or off
     * everywhere at once.
     */
    private static boolean enabled = false;

    /**
     * Takes effect on the next log call; messages skipped while disabled are not kept or replayed.
     */
    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static void debug(final String tag, final String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(final String tag, final String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(final String tag, final String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(final String tag, final String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void verbose(final String tag, final String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }


    public static void debug(final String tag, final String msg, final Throwable tr) {
        if (enabled) {
            Log.d(tag, msg, tr);
        }
    }

    public static void info(final String tag, final String msg, final Throwable tr) {
        if (enabled) {
            Log.i(tag, msg, tr);
        }
    }

    public static void warn(final String tag, final String msg, final Throwable tr) {
        if (enabled) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Logs the throwable with an empty message, for callers that only have an exception to report.
     */
    public static void warn(final String tag, final Throwable tr) {
        if (enabled) {
            Log.w(tag, "", tr);
        }
    }

    public static void error(final String tag, final String msg, final Throwable tr) {
        if (enabled) {
            Log.e(tag, msg, tr);
        }
    }

    public static void verbose(final String tag, final String msg, final Throwable tr) {
        if (enabled) {
            Log.v(tag, msg, tr);
        }
    }



}

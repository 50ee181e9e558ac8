package com.pspdfkit.framework;

import android.os.Looper;

/**
 * Thread checks and the switch for immediate callbacks (LazyHolder runs a callback at once only
 * when this is enabled; otherwise it is posted to the main thread).
 */
public final class FeatureFlags {
    private static volatile boolean enabled = true;

    private FeatureFlags() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Throws IllegalStateException with the message when called off the main thread. */
    public static void ensureUiThread(String message) {
        if (!isMainThread()) {
            throw new IllegalStateException(message);
        }
    }
}

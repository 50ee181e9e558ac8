// Stand-in for the PDF SDK's PdfLog: logging through android.util.Log.
package com.pspdfkit.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PdfLog {
    private PdfLog() {
    }

    private static String format(@Nullable String message, Object... args) {
        if (message == null) return "";
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public static void d(@NonNull String tag, @Nullable String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void d(@NonNull String tag, @Nullable Throwable t, @Nullable String message, Object... args) {
        Log.d(tag, format(message, args), t);
    }

    public static void w(@NonNull String tag, @Nullable String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public static void w(@NonNull String tag, @Nullable Throwable t, @Nullable String message, Object... args) {
        Log.w(tag, format(message, args), t);
    }

    public static void e(@NonNull String tag, @Nullable String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public static void e(@NonNull String tag, @Nullable Throwable t, @Nullable String message, Object... args) {
        Log.e(tag, format(message, args), t);
    }
}

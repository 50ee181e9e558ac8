package com.pspdfkit.framework;

import android.os.StrictMode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * Small shared helpers: argument checks, copies, disposal and StrictMode relief.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** A value computed with disk reads allowed. */
    public interface DiskReadAction<T> {
        T run();
    }

    /** The display name of an image document, or null when it has none. */
    @Nullable
    public static String getDisplayName(@Nullable ImageDocument imageDocument) {
        return imageDocument == null ? null : imageDocument.getDisplayName();
    }

    /** A mutable copy of the list. */
    @NonNull
    public static <T> List<T> copy(@NonNull List<T> list) {
        return new ArrayList<>(list);
    }

    /** Throws IllegalArgumentException naming the argument when it is null. */
    public static void checkArgumentNotNull(@Nullable Object argument, @NonNull String name) {
        if (argument == null) {
            throw new IllegalArgumentException("Argument '" + name + "' may not be null.");
        }
    }

    /** Throws NullPointerException with the message when the value is null. */
    public static void checkNotNull(@Nullable Object value, @NonNull String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static <T> T runWithDiskReadsAllowed(@NonNull DiskReadAction<T> action) {
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskReads();
        try {
            return action.run();
        } finally {
            StrictMode.setThreadPolicy(old);
        }
    }

    /** Disposes the disposable if there is one and it is not yet disposed. */
    public static void dispose(@Nullable Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /** Like dispose, but never throws (a failing dispose is ignored). */
    public static void disposeQuietly(@Nullable Disposable disposable) {
        try {
            dispose(disposable);
        } catch (RuntimeException ignored) {
            // A broken disposable must not break the caller's cleanup.
        }
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}

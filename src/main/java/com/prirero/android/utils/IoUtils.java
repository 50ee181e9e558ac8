package com.prirero.android.utils;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Told as bytes are copied; returning false asks the copy to stop.
     */
    public interface CopyListener {
        /**
         * @param total the expected total, or -1 when unknown
         */
        boolean onBytesCopied(int current, int total);
    }

    /**
     * Closes, ignoring null and failures.
     */
    public static void closeSilently(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // Nothing to do: the stream is done with.
        }
    }
}

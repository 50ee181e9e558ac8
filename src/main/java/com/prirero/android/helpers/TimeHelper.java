package com.prirero.android.helpers;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures time spans under a name, within the running process: saveTimeLabel starts one,
 * removeTimeLabel ends it. The monotonic clock is used, so changing the device time does not
 * change a span.
 */
public final class TimeHelper {

    public static final long LABEL_NOT_FOUND = -1;

    private static final Map<String, Long> labels = new ConcurrentHashMap<>();

    private TimeHelper() {
    }

    /**
     * Starts (or restarts) the span of the label now.
     */
    public static void saveTimeLabel(String label) {
        labels.put(label, SystemClock.elapsedRealtime());
    }

    /**
     * The milliseconds since the label was saved, or -1 when it was not saved (or was already
     * removed). The label is removed, so a second call gives -1.
     */
    public static long removeTimeLabel(String label) {
        Long savedAt = labels.remove(label);
        return savedAt == null ? LABEL_NOT_FOUND : SystemClock.elapsedRealtime() - savedAt;
    }
}

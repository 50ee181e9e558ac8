package com.prirero.android.reporting;

import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Error reporting of the app: breadcrumbs (the last steps before an error) and handled exceptions
 * with their properties. There is no remote error service in this build: reports go to the app log,
 * with the breadcrumbs that led to them.
 */
public final class ReportingUtils {

    private static final String TAG = "ReportingUtils";
    static final int MAX_BREADCRUMBS = 50;

    private static final Deque<String> breadcrumbs = new ArrayDeque<>();

    private ReportingUtils() {
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        synchronized (breadcrumbs) {
            if (breadcrumbs.size() == MAX_BREADCRUMBS) {
                breadcrumbs.removeFirst();
            }
            breadcrumbs.addLast(breadcrumb);
        }
        PrireRoLog.d(TAG, "Breadcrumb: " + breadcrumb);
    }

    public static void logHandledException(Throwable throwable, Map<String, Object> properties) {
        PrireRoLog.e(TAG, "Handled exception " + properties + ", breadcrumbs: " + getBreadcrumbs(), throwable);
    }

    /**
     * Oldest first.
     */
    public static List<String> getBreadcrumbs() {
        synchronized (breadcrumbs) {
            return new ArrayList<>(breadcrumbs);
        }
    }
}

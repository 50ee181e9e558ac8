package com.prirero.android.models.ds;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Bodies of the default methods of {@link SourceConsumer}, as statics so that consumers which
 * override a callback can still run the default one (the "$default$" names follow the companion
 * classes that desugaring generates for interface defaults).
 */
public final class SourceConsumerDefaults {

    private SourceConsumerDefaults() {
    }

    public static void $default$handleError(SourceConsumer consumer, Throwable throwable) {
        consumer.onError(throwable);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void $default$handleSource(SourceConsumer consumer, List data) {
        consumer.onSourceLoaded((List<Map<String, Object>>) data);
    }

    public static void $default$onError(SourceConsumer consumer) {
        // Nothing to undo by default.
    }

    /**
     * Logs the failure, tells the developer in debuggable builds, then runs the no-argument
     * onError of the consumer.
     */
    public static void $default$onError(SourceConsumer consumer, Throwable throwable) {
        Timber.e(throwable, "Data source loading failed");
        consumer.toastErrorIfDebug();
        consumer.onError();
    }

    public static void $default$toastErrorIfDebug(SourceConsumer consumer) {
        final Context context = PrireRoApplication.getInstance();
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Toast.makeText(context, R.string.nav_source_load_error, Toast.LENGTH_SHORT).show();
        }
    }
}

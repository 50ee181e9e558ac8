package com.prirero.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.models.NavEvent;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

import java.util.List;
import java.util.Map;

/**
 * Runs nav events and actions from places that have no fragment of their own (rows, blocks, the
 * bottom bar): each one is turned into a prirero:// function and run for the screen shown in the
 * activity's container. A failing event is logged and the next one still runs.
 */
public final class NavEventsUtils {

    private static final String TAG = NavEventsUtils.class.getSimpleName();

    private NavEventsUtils() {
    }

    /** Runs the tap events of a row or block, their targets rendered with the row's values. */
    public static void runEvents(List<NavEvent> events, RenderValues values, Context context) {
        if (events == null) {
            return;
        }
        for (NavEvent event : events) {
            if (event.getType() != NavEvent.NavEventType.Tap || event.getTarget() == null) {
                continue;
            }
            final String target = MustacheHelper.execute(event.getTarget(), values == null ? new RenderValues() : values);
            run(PrireRoUri.parse(target), context);
        }
    }

    /** Runs one action given as a map {"method": ..., "params": {...}}. */
    public static void runEvent(Map<String, Object> action) {
        if (action == null) {
            return;
        }
        run(PrireRoUri.parse(action), null);
    }

    /** Runs actions given as URIs ("prirero://runscript?{...}"). */
    public static void runActions(List<String> actions) {
        if (actions == null) {
            return;
        }
        for (String action : actions) {
            if (action != null) {
                run(PrireRoUri.parse(action), null);
            }
        }
    }

    private static void run(PrireRoUri uri, @Nullable Context context) {
        try {
            final PrireRoFunction function = uri.getFunction();
            function.execute(findScreen(context));
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to run " + uri, e);
        }
    }

    /** The screen in the activity's container: of the given context's activity, else the current one. */
    @Nullable
    static Fragment findScreen(@Nullable Context context) {
        Activity activity = null;
        Context c = context;
        while (c instanceof ContextWrapper && activity == null) {
            if (c instanceof Activity) {
                activity = (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (activity == null) {
            activity = PrireRoApplication.getInstance().getCurrentActivity();
        }
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.activity_container);
    }
}

package com.prirero.android.appscripts.core;

import androidx.annotation.Nullable;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.prirero.android.metadata.DocsId;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.Map;

/**
 * The app scripts of the active event: its "appscripts" document maps each script's module id
 * (e.g. "messages" or "messages/format") to the script's source. Read on every lookup, so a
 * replicated change of the document is seen once the script caches are cleared.
 */
public class AppScripts {

    private static final String TAG = "AppScripts";

    /**
     * The source of the module, or null when the active event has no such script (or no event is
     * active).
     */
    @Nullable
    public String getSource(String moduleId) {
        final Map<?, ?> document = readDocument();
        if (document == null || moduleId == null || moduleId.startsWith("_")) {
            return null;
        }
        Object source = document.get(moduleId);
        if (source == null && moduleId.endsWith(".js")) {
            source = document.get(moduleId.substring(0, moduleId.length() - 3));
        }
        return source instanceof String ? (String) source : null;
    }

    /**
     * Whether the active event has a script with this module id.
     */
    public boolean contains(String moduleId) {
        return getSource(moduleId) != null;
    }

    @Nullable
    private Map<?, ?> readDocument() {
        final PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        if (event == null) {
            return null;
        }
        final PrireRoDatabase database = event.getEventDatabase();
        if (database == null) {
            return null;
        }
        try {
            return database.get(Map.class, DocsId.APP_SCRIPTS);
        } catch (IOException e) {
            PrireRoLog.w(TAG, "Unable to read the app scripts of " + event.getKey(), e);
            return null;
        }
    }
}

package com.prirero.android.helpers;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.couchbase.lite.Database;
import com.fasterxml.jackson.databind.JsonNode;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.context.AsActPax;
import com.prirero.android.appscripts.core.context.AsEvent;
import com.prirero.android.appscripts.core.context.AsNode;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.prirero.android.metadata.DocsId;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.websockets.WebSocketManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Checks against the active event, and callbacks for when an event becomes the active one.
 */
public final class EventHelper {

    public interface OnEventActiveCallBack {
        void onEventActive(PrireRoEvent event);
    }

    private static final List<Pending> pendingCallbacks = new ArrayList<>();

    /** The database the document broadcaster listens to, if any. */
    private static Database listenedDatabase;

    private EventHelper() {
    }

    /**
     * True when the active event is the given event of the given person.
     */
    public static boolean isEventActive(String eventId, String personId) {
        final PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
        return activeEvent != null && eventId != null && personId != null
                && eventId.equals(activeEvent.getEventId()) && personId.equals(activeEvent.getPersonId());
    }

    /**
     * Calls back on the main thread once the event is active: right away when it is already, else when it
     * is made active (once).
     */
    public static void onActiveEvent(@NonNull PrireRoEvent event, @NonNull OnEventActiveCallBack callBack) {
        if (isEventActive(event.getEventId(), event.getPersonId())) {
            final PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
            AppHelper.INSTANCE.runOnUiThread(() -> callBack.onEventActive(activeEvent));
            return;
        }
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(new Pending(event.getKey(), callBack));
        }
    }

    /** Broadcasts each replicated document of the active event's database as a document change. */
    @SuppressWarnings("unchecked")
    private static final Database.ChangeListener DOCUMENT_BROADCASTER = (documentId, deleted) -> {
        final PrireRoApplication app = PrireRoApplication.getInstance();
        final PrireRoEvent event = app.getActiveEvent();
        HashMap<String, Object> document = new HashMap<>();
        try {
            if (!deleted && event != null) {
                document.putAll(event.getEventDatabase().get(Map.class, documentId));
            }
        } catch (IOException e) {
            PrireRoLog.w("EventHelper", "Changed document " + documentId + " unreadable: " + e);
        }
        // Scripts told of the change read the new properties of the active person.
        if (event != null && (documentId.equals(event.getPersonId()) || DocsId.ACTIVATED_PERSON_EXTENSION.equals(documentId))) {
            loadActivePerson(event);
        }
        if (event != null && DocsId.THEME.equals(documentId)) {
            loadEventTheme(event);
        }
        LocalBroadcastManager.getInstance(app).sendBroadcast(BaseAppReloadReceiver.documentChangedIntent(documentId, document));
    };

    /**
     * Called when an event was made active (null: none): sets it up for scripts, signals and
     * document changes, loads its theme, starts the analytics services, and runs the callbacks
     * waiting for it.
     */
    public static void notifyActiveEventChanged(PrireRoEvent activeEvent) {
        if (listenedDatabase != null) {
            listenedDatabase.removeChangeListener(DOCUMENT_BROADCASTER);
            listenedDatabase = null;
        }
        if (activeEvent == null) {
            WebSocketManager.getInstance().disconnect();
            return;
        }
        // Scripts read the active event's identity as ctx.event.eid, pid, actcode, uuid, shortcode
        // (the activation code's first three characters, as the directory service is asked) and appeid
        // (the event the event document names as its parent, else the event itself).
        AsEvent.eid = activeEvent.getEventId();
        AsEvent.pid = activeEvent.getPersonId();
        AsEvent.actcode = activeEvent.getActcode();
        AsEvent.uuid = activeEvent.getActivationUuid();
        AsEvent.shortcode = activeEvent.getActcode().substring(0, 3);
        final String parentEvent = activeEvent.getEventDoc().getParentEvent();
        AsEvent.appeid = parentEvent != null ? parentEvent : activeEvent.getEventId();
        loadActivePerson(activeEvent);
        loadEventTheme(activeEvent);
        // The screens' analytics events go out from here on, as a script's track call starts them.
        if (!AnalyticManager.getInstance().isAllServicesStarted()) {
            AnalyticManager.getInstance().startServices(PrireRoApplication.getInstance().getApplicationContext());
        }
        final String nodeApiUrl = activeEvent.getNodeApiUrl();
        AsNode.setNodeInfo(nodeApiUrl.substring(0, nodeApiUrl.length() - 1), activeEvent.getNodeDbUuid());
        // Realtime signals (scripts' signals, live-stream reaction counts) come over the event's socket on its node.
        WebSocketManager.getInstance().connect(nodeApiUrl + "eid/" + activeEvent.getEventId() + "/signals");
        // Documents a replication brings tell the screens and scripts that watch them.
        try {
            final Database database = PrireRoApplication.getInstance().getCouchbaseManager()
                    .getDatabase(PrireRoApi.getEventLocalDatabaseName(activeEvent));
            database.addChangeListener(DOCUMENT_BROADCASTER);
            listenedDatabase = database;
        } catch (RuntimeException e) {
            PrireRoLog.w("EventHelper", "Document changes of " + activeEvent + " not broadcast: " + e);
        }
        // Modules required by the previous event's scripts must not serve this event's.
        try {
            JsEngine.getInstance().getAsExecutor().cleanJsScriptsCache();
        } catch (ExecutionException e) {
            PrireRoLog.w("EventHelper", "Script caches not cleared: " + e);
        }
        final List<OnEventActiveCallBack> due = new ArrayList<>();
        synchronized (pendingCallbacks) {
            final Iterator<Pending> iterator = pendingCallbacks.iterator();
            while (iterator.hasNext()) {
                final Pending pending = iterator.next();
                if (pending.eventKey.equals(activeEvent.getKey())) {
                    due.add(pending.callBack);
                    iterator.remove();
                }
            }
        }
        for (OnEventActiveCallBack callBack : due) {
            AppHelper.INSTANCE.runOnUiThread(() -> callBack.onEventActive(activeEvent));
        }
    }

    /**
     * Scripts read the active person's document as ctx.event.actPax, the entries of the event's
     * activated-person extensions document under its "_ext" key. A document not (yet) in the
     * event's database leaves its part empty.
     */
    @SuppressWarnings("unchecked")
    private static void loadActivePerson(PrireRoEvent activeEvent) {
        final HashMap<String, Object> person = new HashMap<>();
        try {
            person.putAll(activeEvent.getEventDatabase().get(Map.class, activeEvent.getPersonId()));
        } catch (IOException | RuntimeException e) {
            PrireRoLog.w("EventHelper", "No person document of " + activeEvent + " for scripts: " + e);
        }
        AsActPax.setProperties(person);
        try {
            final Map<String, Object> extensions = activeEvent.getEventDatabase().get(Map.class, DocsId.ACTIVATED_PERSON_EXTENSION);
            for (Map.Entry<String, Object> entry : extensions.entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    AsActPax.addActivatedPersonExtensionProperty(entry.getKey(), entry.getValue());
                }
            }
        } catch (IOException | RuntimeException e) {
            PrireRoLog.i("EventHelper", "No activated person extensions of " + activeEvent + ": " + e);
        }
    }

    /**
     * The screens take the event's colours from its theme document; an event without one shows the
     * bundled theme.
     */
    private static void loadEventTheme(PrireRoEvent activeEvent) {
        try {
            ThemeHelper.getInstance().loadEventTheme(new EventTheme(activeEvent.getEventDatabase().get(JsonNode.class, DocsId.THEME), false));
        } catch (IOException | RuntimeException e) {
            PrireRoLog.i("EventHelper", "No theme document of " + activeEvent + ": " + e);
            ThemeHelper.getInstance().resetEventTheme();
        }
    }

    private static final class Pending {
        final String eventKey;
        final OnEventActiveCallBack callBack;

        Pending(String eventKey, OnEventActiveCallBack callBack) {
            this.eventKey = eventKey;
            this.callBack = callBack;
        }
    }
}

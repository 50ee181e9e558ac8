/*
 * Exposes the active event to app scripts through static identifiers, lazily built helper objects
 * and actions that report back through a callback. Most helper getters build their adapter through
 * the JS engine on the first call and return that same adapter afterwards. getShared keeps one
 * object in a static field across all AsEvent instances until cleanShared clears it. The
 * asynchronous methods hand a lambda to executeAppScriptsWorkers, and the array it returns goes to
 * the script's callback with the error first and the result second. Event state such as flags,
 * parent lookups and replication is read from the event the application currently marks active.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.annimon.stream.function.Supplier;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.intents.InAppNotificationIntent;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.cache.AsCaches;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.dialogs.SimpleDialog;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.CustomEvent;
import com.prirero.android.utils.websockets.WebSocketManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsEvent extends JsAwareObject {

    /**
     * Static, so every AsEvent instance reports the same values; the getters return whatever was
     * last assigned here, or null before any assignment.
     */
    public static String eid,
                         uuid,
                         pid,
                         appeid,
                         shortcode,
                         actcode;

    private static final String TAG = AsEvent.class.getSimpleName();

    private static final long serialVersionUID = -6392418988346946772L;

    /**
     * Holds the single object handed out by getShared; it is static, so it outlives any one
     * AsEvent until cleanShared resets it.
     */
    private static Object shared;

    /**
     * Each adapter field caches what its getter built; it stays null until that getter is first
     * called.
     */
    private JsObjectAdapter<AsActPax> actPax;
    private JsObjectAdapter<AsCaches> caches;
    private JsObjectAdapter<AsDatabase> db;
    private JsObjectAdapter<AsDatetime> datetime;
    private JsObjectAdapter<AsInternationalization> i18n;
    private JsObjectAdapter<AsBeaconsManager> ibeacons;
    private JsObjectAdapter<AsEventInvitations> invitations;
    private JsObjectAdapter<AsLocalNotifications> localNotifications;
    private JsObjectAdapter<AsLock> lock;
    private JsObjectAdapter<AsMustache> mustache;
    private JsObjectAdapter<AsNode> node;
    private JsObjectAdapter<AsSettings> settings;
    private JsObjectAdapter<AsUi> ui;

    /**
     * Builds the adapter through the JS engine on the first call and returns the same one
     * afterwards; reflective construction errors propagate to the caller unchanged, and the other
     * cached getters follow the same pattern.
     */
    public JsObjectAdapter<AsActPax> getActPax() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if(actPax == null) {
            actPax = getJsEngine().newObject(AsActPax.class);
        }

        return actPax;
    }

    public String getActcode() {
        return actcode;
    }

    public String getAppeid() {
        return appeid;
    }

    public JsObjectAdapter<AsCaches> getCaches() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (caches == null) {
            caches = getJsEngine().newObject(AsCaches.class);
        }
        return caches;
    }

    public JsObjectAdapter<AsDatetime> getDatetime() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (datetime == null) {
            datetime = getJsEngine().newObject(AsDatetime.class);
        }
        return datetime;
    }

    public JsObjectAdapter<AsDatabase> getDb() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (db == null) {
            db = getJsEngine().newObject(AsDatabase.class);
        }
        return db;
    }

    public String getEid() {
        return eid;
    }

    /**
     * ctx.event.ibeacons: beacon scanning, radars and virtual beacons (AsBeaconsManager).
     */
    public JsObjectAdapter<AsBeaconsManager> getIbeacons() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if(ibeacons == null) {
            ibeacons = getJsEngine().newObject(AsBeaconsManager.class);
        }
        return ibeacons;
    }

    public JsObjectAdapter<AsInternationalization> getI18n() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (i18n == null) {
            i18n = getJsEngine().newObject(AsInternationalization.class);
        }
        return i18n;
    }

    public JsObjectAdapter<AsEventInvitations> getInvitations() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (invitations == null) {
            invitations = getJsEngine().newObject(AsEventInvitations.class);
        }
        return invitations;
    }

    public boolean getIsInOnlineOnlyMode() {
        return getActiveEvent().isOnlineOnly();
    }

    /**
     * Reports instant activation as long as the active event has not completed its initial load,
     * so the value flips to false once loading finishes.
     */
    public boolean getIsUsingInstantActivation() {
        return !getActiveEvent().isInitialLoadCompleted();
    }

    public JsObjectAdapter<AsLocalNotifications> getLocalNotifications() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (localNotifications == null) {
            localNotifications = getJsEngine().newObject(AsLocalNotifications.class);
        }
        return localNotifications;
    }

    /**
     * Not cached, unlike the other helper getters: every call builds a new AsLock adapter, so two
     * reads give two distinct objects.
     */
    public JsObjectAdapter<AsLock> getLock() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        return getJsEngine().newObject(AsLock.class);
    }

    public JsObjectAdapter<AsMustache> getMustache() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if(mustache == null) {
            mustache = getJsEngine().newObject(AsMustache.class);
        }
        return mustache;
    }

    public JsObjectAdapter<AsNode> getNode() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if(node == null) {
            node = getJsEngine().newObject(AsNode.class);
        }
        return node;
    }

    public String getPid() {
        return pid;
    }

    public JsObjectAdapter<AsSettings> getSettings() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if(settings == null) {
            settings = getJsEngine().newObject(AsSettings.class);
        }
        return settings;
    }

    /**
     * The factory is called only when nothing is stored yet and is ignored afterwards. For
     * example, getShared(() -> new Foo()) followed by getShared(() -> new Bar()) returns the Foo
     * both times. The cast is unchecked, so asking for another type surfaces as a
     * ClassCastException where the result is used.
     */
    @NonNull
    public <Shared> Shared getShared(Supplier<Shared> factory) {
        if (shared == null) {
            shared = factory.get();
        }

        return (Shared) shared;
    }

    /**
     * After this reset, the next getShared call runs its factory again.
     */
    public static void cleanShared() {
        shared = null;
    }
    public String getShortcode() {
        return shortcode;
    }

    public JsObjectAdapter<AsUi> getUi() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if(ui == null) {
            ui = getJsEngine().newObject(AsUi.class);
        }
        return ui;
    }

    public String getUuid() {
        return uuid;
    }

    private PrireRoEvent getActiveEvent() {
        return getApp().getActiveEvent();
    }

    /**
     * Returns true only when there is an active event, it names a parent event id, and the cached
     * me document holds at least one event with that id; it runs the same checks as
     * openParentEvent without activating anything.
     */
    public boolean isParentEventActivated() {
        if (getActiveEvent() == null) {
            return false;
        }

        String parentEventId = getActiveEvent().getEventDoc().getParentEvent();
        if (parentEventId == null) {
            return false;
        }

        PrireRoEvent parentEvent = null;

        MeDoc meDoc = MeDoc.getCachedMeDocument();
        // The first lookup checks for a match and the second takes the first of possibly several
        // events sharing that id.
        if (!meDoc.getEventsByEventId(parentEventId).isEmpty()) {
            parentEvent = meDoc.getEventsByEventId(parentEventId).get(0);
        }

        return parentEvent != null;
    }

    /**
     * On a worker, checks for an active event, then a parent id, then an installed parent, and
     * returns an error map for the first check that fails. When all three pass, it activates the
     * parent and replies with an empty array.
     */
    public void openParentEvent(AsFunction callback) {
        executeAppScriptsWorkers(() -> {

            PrireRoEvent activeEvent = getActiveEvent();

            if (activeEvent == null) {
                return toArray(toErrorMap("No active event"));
            }

            String parentEventId = getActiveEvent().getEventDoc().getParentEvent();

            if (parentEventId == null) {
                return toArray(toErrorMap("No parent event"));
            }

            PrireRoEvent parentEvent = null;
            MeDoc meDoc = MeDoc.getCachedMeDocument();
            if (!meDoc.getEventsByEventId(parentEventId).isEmpty()) {
                parentEvent = meDoc.getEventsByEventId(parentEventId).get(0);
            }

            if (parentEvent == null) {
                return toArray(toErrorMap("Parent event not installed"));
            }

            // Activation goes by the parent's actcode, not by its event id.
            AsApp.activate(parentEvent.getActcode());

            return toArray();
        }, callback);
    }

    /**
     * The flag is set before the me document is saved, so the save includes it; the service
     * manager is told afterwards so it can act on the updated setting.
     */
    public void replicate(@NonNull boolean onlyOnWifi) {
        PrireRoEvent event = getActiveEvent();
        event.setReplicateInOnlineOnly(onlyOnWifi);
        MeDoc.getAndSaveAsync();
        ServiceManager.getInstance().onOnlineOnlyChanged();
    }

    /**
     * Runs the remove-and-reset task on the active event. Only on success does it show a dialog,
     * whose title and body are taken from out and converted with CouchTyper.toString.
     * super.onSuccess runs first so the base task's handling still happens.
     */
    public void revokeAccess(Map out) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        new RemoveEventTask.RemoveEventAndResetUiTask() {
            @Override
            protected void onSuccess(Boolean success) {
                super.onSuccess(success);
                String title = CouchTyper.toString(out.get("title"));
                String body = CouchTyper.toString(out.get("body"));
                new SimpleDialog().showSelf(title, body);
            }
        }.safelyExecute(getActiveEvent());
    }

    /**
     * The {ok: "true"} reply means only that sendSignal returned without throwing inside the
     * worker; it does not confirm delivery.
     */
    public void sendSignal(Map signal, @NonNull AsFunction callback) {
        executeAppScriptsWorkers(() -> {

            WebSocketManager.getInstance().sendSignal(signal);

            Map<String, String> out = new HashMap<>();
            out.put("ok", "true");
            return toArray(null, Collections.unmodifiableMap(out));

        }, callback);
    }

    /**
     * Registers a listener keyed by namespace + "/" + topic. For example, namespace "chat" and
     * topic "new" give "chat/new", which matches a signal on channel "chat" with topic "new". The
     * same callback first receives the {ok: "true"} registration reply and is later called with
     * "change" and the key for each matching signal.
     */
    public void addSignalListener(String namespace, String topic, @NonNull AsFunction callback) {
        executeAppScriptsWorkers(() -> {

            final String channelAndTopic = namespace + "/" + topic;

            WebSocketManager.getInstance().addAppWebSocketListener(new WebSocketManager.AppWebSocketListener(channelAndTopic, namespace) {

                @Override
                public void onSignalReceived(String s, String channel, String signalTopic, Object data) {
                    // Only react to signals on the channel/topic this listener was registered for
                    if (channelAndTopic.equals(channel + "/" + signalTopic)) {
                        callback.callback("change", channelAndTopic);
                    }
                }
            });

            Map<String, String> out = new HashMap<>();
            out.put("ok", "true");
            return toArray(null, Collections.unmodifiableMap(out));

        }, callback);
    }

    /**
     * Passes a newly built listener carrying the same key and namespace that addSignalListener
     * uses, built with the same namespace + "/" + topic format.
     */
    public void removeSignalListener(String namespace, String topic, @NonNull AsFunction callback) {
        executeAppScriptsWorkers(() -> {

            String channelAndTopic = namespace + "/" + topic;

            WebSocketManager.getInstance().removeAppWebSocketListener(new WebSocketManager.AppWebSocketListener(channelAndTopic, namespace));

            Map<String, String> out = new HashMap<>();
            out.put("ok", "true");
            return toArray(null, Collections.unmodifiableMap(out));

        }, callback);
    }

    public void sendInAppNotification(String bannerUrl, Map data) {
        // The data is copied into a new HashMap so the intent carries its own map; the broadcast
        // goes through LocalBroadcastManager and so reaches only receivers inside this app
        // process.
        InAppNotificationIntent intent = new InAppNotificationIntent(bannerUrl, new HashMap<String, Object>(CollectionHelper.nullToEmpty(data)));
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Returns false when the message is null or empty, when properties is null, or when org.json
     * rejects an entry; for example, a property value of Double.NaN makes put throw JSONException.
     * Otherwise it starts the analytics services if needed, queues a CustomEvent and returns true.
     */
    public boolean track(String message, Map properties) {
        if (isTrackCompliant(message, properties)) {
            JSONObject propertiesObject = new JSONObject();
            for (Object key : properties.keySet()) {
                Object value = properties.get(key);
                try {
                    propertiesObject.put((String) key, value);
                } catch (JSONException e) {
                    PrireRoLog.w(TAG, "track - json exception: " + e.toString());
                    return false;
                }
            }
            // Makes sure the analytics services are started before the event is added.
            if (!AnalyticManager.getInstance().isAllServicesStarted()) {
                AnalyticManager.getInstance().startServices(PrireRoApplication.getInstance().getApplicationContext());
            }
            AnalyticManager.getInstance().add(new CustomEvent(message, propertiesObject));
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Logs a warning and fails for a null or empty message and for null properties; an empty
     * properties map passes.
     */
    private boolean isTrackCompliant(String message, Map properties) {
        if (message == null || message.isEmpty()) {
            PrireRoLog.w(TAG, "track - message is NULL or empty!");
            return false;
        }
        if (properties == null) {
            PrireRoLog.w(TAG, "track - properties are null!");
            return false;
        }

        return true;
    }
}

/*
 * Gives scripts access to the event's node server: its URLs, its uuid, HTTP requests against its
 * API, and "change" listeners. setNodeInfo stores the API URL and uuid in static fields and then
 * triggers every registered pending listener. The listener map is static, created by the first
 * constructor call and shared by all instances. request runs on a worker and resolves the path
 * against eventNodeApiUrl.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;

import com.prirero.android.api.PrireRoApi;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingListener;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.PrireRoLog;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ro.isdc.wro.extensions.script.RhinoUtils;

public class AsNode extends JsAwareObject {

    protected static final String TAG = AsNode.class.getSimpleName();

    /**
     * Keyed by pending-listener id and null until the first AsNode is built, which is why the
     * static methods check it for null.
     */
    private static Map<String, AsPendingListener> nodeListeners;

    private static final long serialVersionUID = -1432631235586524469L;

    /**
     * Assigned only through setNodeInfo; until then both are null.
     */
    public static String
            eventNodeApiUrl,
            uuid;

    public AsNode() {
        super();

        if (nodeListeners == null) {
            nodeListeners = new HashMap<>();
        }
    }

    /**
     * The values are assigned before the listeners are triggered, so a listener reading uuid or
     * eventNodeApiUrl sees the new values.
     */
    public static void setNodeInfo(String eventNodeApiUrl, String uuid) {
        AsNode.eventNodeApiUrl = eventNodeApiUrl;
        AsNode.uuid = uuid;

        if (nodeListeners != null) {
            for (AsPendingListener listener : nodeListeners.values()) {
                listener.trigger();
            }
        }
    }

    public static void clearListeners() {
        if (nodeListeners != null) {
            nodeListeners.clear();
        }
    }

    /**
     * Stores only "change" listeners; any other event name, or a null listener, returns null and
     * stores nothing. The returned id is what removeEventListener expects.
     */
    public String addEventListener(String event, @NonNull AsFunctionListener listener) {
        if ("change".equals(event) && listener != null) {
            AsPendingListener pendingListener = toPendingListener(listener);
            nodeListeners.put(pendingListener.getId(), pendingListener);
            return pendingListener.getId();
        }

        return null;
    }

    /**
     * Derived from the active event on each call, not from the static eventNodeApiUrl.
     */
    public String getDbUrl() {
        return PrireRoApi.getNodeDatabaseUrl(getApp().getActiveEvent());
    }

    public String getUrl() {
        return getApp().getActiveEvent().getNodeUrl();
    }

    public String getUuid() {
        return uuid;
    }

    public void removeAllEventListeners() {
        nodeListeners.clear();
    }

    public void removeEventListener(String id) {
        nodeListeners.remove(id);
    }

    /**
     * A String is taken as the path with no request variables. A Map supplies the path under
     * "path" and is passed whole as the request variables. For example, with eventNodeApiUrl "A"
     * and data "status", the URL is "A/status".
     */
    public void request(Object data, @NonNull AsFunction callback) {
        executeAppScriptsWorkers(() -> {
            Map variables = null;
            String path = null;
            if (data instanceof String) {
                path = CouchTyper.toString(data);
            } else {
                variables = (Map) data;
            }

            if (variables != null) {
                path = CouchTyper.toString(variables.get("path"));
            }

            String url = eventNodeApiUrl + "/" + path;
            try {
                Map<String, Object> response = AsContext.asHttpRequest(url, variables);
                return toArray(null, response);
            } catch (UnknownHostException uhe) {
                PrireRoLog.w(TAG, "UnknownHostException: " + RhinoUtils.toJson(data, true), uhe);
                Map<String, Object> error = new HashMap<>();
                error.put("error_code", 4000);
                error.put("message", "No connection with server");
                return toArray(error, null);
            } catch (Exception ex) {
                PrireRoLog.w(TAG, "Request failed. Incoming data: " + RhinoUtils.toJson(data, true), ex);
                return toArray(Collections.singletonMap("message", ex.getMessage()), null);
            }
        }, callback);
    }
}

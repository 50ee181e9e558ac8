/*
 * Reads the active event's settings document for scripts by key, dotted path or list of keys. Any
 * map result is wrapped in a sub-settings adapter so nested objects can be read the same way.
 * Change listeners are handed to the shared JsChangeTracker under the "settings" name. Properties
 * are read fresh from the active event on every call.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AsSettings extends JsAwareObject {

    private static final long serialVersionUID = -2404619263878694432L;

    /**
     * Static, so getParam and getParamList can wrap nested maps without an instance; the wrapper
     * is built through the global JsEngine instance.
     */
    @NonNull
    @VisibleForTesting
    public static JsObjectAdapter<AsSubSettings> createSubSettings(Map properties) {
        return getJsEngineStatic().newJsAdapter(new AsSubSettings(properties));
    }

    private static JsEngine<?, ?> getJsEngineStatic() {
        return JsEngine.getInstance();
    }

    public static JsChangeTracker getJsDocChangeTracker() {
        return JsChangeTracker.getInstance();
    }

    /**
     * Only "change" is accepted; any other event name throws instead of returning null.
     */
    public String addEventListener(String event, @NonNull AsFunctionListener listener) {
        if ("change".equals(event)) {
            return getJsDocChangeTracker().addJsListener("settings", listener);
        } else {
            throw new RuntimeException("Unsupported event: " + event);
        }
    }

    /**
     * A String goes through getParam; any other value is treated as a list of keys.
     */
    public Object get(Object data) {
        if (data instanceof String) {
            String key = (String) data;
            return getParam(key, getProperties());
        } else {
            List<String> list = (List) data;
            return getParamList(list, getProperties());
        }
    }

    public void removeAllEventListeners() {
        getJsDocChangeTracker().removeAllDocJsListeners("settings");
    }

    public void removeEventListener(String pendingListenerId) {
        getJsDocChangeTracker().removeJsListener(pendingListenerId);
    }

    /**
     * Walks the keys from the outer map, stepping into each map value and returning null as soon
     * as a key has no value. For example, with {a: {b: 1}}, the keys ["a", "b"] return 1, while
     * ["a"] returns {b: 1} wrapped as sub-settings. An empty list returns null.
     */
    public static Object getParamList(List<String> strings, Map<String, Object> map) {
        Object data = null;
        Map<String, Object> currMap = map;
        for (String key : strings) {
            if (currMap.get(key) == null) {
                return null;
            } else if (currMap.get(key) instanceof Map) {
                data = currMap.get(key);
                currMap = (Map<String, Object>) data;
            } else {
                data = currMap.get(key);
            }
        }

        if (data instanceof Map) {
            return createSubSettings((Map) data);
        }

        return data;
    }

    /**
     * A key without a dot is a direct lookup. Otherwise it is split on literal dots (the regex is
     * escaped), so "a.b" becomes ["a", "b"]. A null map returns null before any lookup.
     */
    public static Object getParam(String data, Map<String, Object> map) {
        if (map == null) {
            return null;
        }

        Object returnData;
        if (!data.contains(".")) {
            returnData = map.get(data);
        } else {
            List<String> list = Arrays.asList(data.split("\\."));
            returnData = getParamList(list, map);
        }

        // Wraps a map that comes from the direct lookup; the dotted path is already wrapped inside
        // getParamList.
        if (returnData instanceof Map) {
            return createSubSettings((Map) returnData);
        }

        return returnData;
    }

    /**
     * Not cached: each call goes back to the active event's settings document.
     */
    @VisibleForTesting
    public Map<String, Object> getProperties() {
        return getApp().getActiveEvent().getSettingsDocument().asMap();
    }

    public Map<String, Object> toObject() {
        return getProperties();
    }
}

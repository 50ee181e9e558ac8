/*
 * Exposes the active person's properties to scripts and lets scripts subscribe to changes of that
 * person's document. Properties live in one static map shared by all instances, and setProperties
 * can replace that map wholesale. Listener calls resolve the active person's doc id through DocsId
 * and delegate to the JsChangeTracker singleton.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;

import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.prirero.android.metadata.DocsId;

import java.util.HashMap;
import java.util.Map;

public class AsActPax extends JsAwareObject {
    private static final long serialVersionUID = -4369321193544088110L;

    /**
     * Static, so every instance reads the same map, and toObject returns this map itself.
     */
    public static Map<String, Object> properties = new HashMap<>();
    private static JsChangeTracker jsDocChangeTracker = JsChangeTracker.getInstance();

    public static void setProperties(Map<String, Object> props) {
        properties = props;
    }

    public static void addProperty(String key, Object value) {
        properties.put(key, value);
    }


    public String addEventListener(String eventString, @NonNull AsFunctionListener listener) {
        // Only the "change" event is supported; any other name, including null, throws.
        if ("change".equals(eventString)) {

            String docId = DocsId.getPerson();

            if (docId == null) {
                throw new RuntimeException("No Active Person for now");
            }
            return jsDocChangeTracker.addJsListener(docId, listener);

        } else {
            throw new RuntimeException("Unsupported event: " + eventString);
        }
    }

    public Object get(String key) {
        return properties.get(key);
    }

    /**
     * Removes listeners only for whichever person is active at the time of the call. Listeners
     * added while another person was active are left in place.
     */
    public void removeAllEventListeners() {
        String docId = DocsId.getPerson();

        if (docId == null) {
            throw new RuntimeException("No Active Person for now");
        }

        jsDocChangeTracker.removeAllDocJsListeners(docId);
    }

    public void removeEventListener(String listenerId) {
        jsDocChangeTracker.removeJsListener(listenerId);
    }

    public Map<String, Object> toObject() {
        return properties;
    }

    public static void addActivatedPersonExtensionProperty(String key, Object value) {
        // Extension properties live in a nested map under "_ext". That map is created and stored
        // on first use, when CouchTyper yields no map for that entry.
        Map<String, Object> activatedPersonExtProps = CouchTyper.toNullableMap(properties.get("_ext"));
        if (activatedPersonExtProps == null) {
            activatedPersonExtProps = new HashMap<>();
            properties.put("_ext", activatedPersonExtProps);
        }
        activatedPersonExtProps.put(key, value);
    }
}

/*
 * Registry of script listeners for one object: each registration gets a random UUID id, its event
 * name in one map and its function in another, both keyed by that id. Mutations are synchronized;
 * fire works from a snapshot.
 */
package com.prirero.android.appscripts.core.model;

import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Script listeners of a script object by event name, each under its own id.
 */
class AsListeners {

    private final Map<String, String> events = new LinkedHashMap<>();
    private final Map<String, AsFunctionListener> listeners = new LinkedHashMap<>();

    synchronized String add(String event, AsFunctionListener listener) {
        if (event == null || listener == null) {
            throw new IllegalArgumentException("An event name and a listener function are required");
        }
        // A new id on every call, so the same listener added twice for one event fires twice.
        final String id = UUID.randomUUID().toString();
        events.put(id, event);
        listeners.put(id, listener);
        return id;
    }

    synchronized boolean remove(String id) {
        events.remove(id);
        // True only when the id was registered.
        return listeners.remove(id) != null;
    }

    synchronized boolean removeAll() {
        final boolean any = !listeners.isEmpty();
        events.clear();
        listeners.clear();
        return any;
    }

    /**
     * Listeners run in registration order, outside the lock, from a copy of the map; event must be
     * non-null.
     */
    void fire(String event, Object... args) {
        final Map<String, AsFunctionListener> copy;
        synchronized (this) {
            copy = new LinkedHashMap<>(listeners);
        }
        for (Map.Entry<String, AsFunctionListener> entry : copy.entrySet()) {
            if (event.equals(events.get(entry.getKey()))) {
                entry.getValue().callback(args);
            }
        }
    }
}

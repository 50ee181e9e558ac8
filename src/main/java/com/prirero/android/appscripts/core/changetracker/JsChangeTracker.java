/*
 * Keeps JavaScript change listeners per document id and routes document-change broadcasts to them.
 * For each docId, one JsReloadReceiver is registered with the LocalBroadcastManager through an
 * AppReloadFilter for that id. Every listener added for the doc is wrapped by JsEngine and stored
 * in that receiver. The two maps are kept in step: registeredReceivers finds the receiver for a
 * doc, and listenerIdsToDocIds lets removal by listener id find its doc. The public mutating
 * methods are synchronized on the singleton, so map updates and receiver registration happen
 * together.
 */
package com.prirero.android.appscripts.core.changetracker;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsChangeTracker {


    private static JsChangeTracker instance;
    /**
     * An entry is added at the same moment its receiver is registered with the broadcast manager,
     * and removed when it is unregistered.
     */
    final Map<String, JsReloadReceiver> registeredReceivers = new HashMap<>();
    /**
     * Reverse index from each listener id returned by addJsListener to the docId whose receiver
     * holds that listener.
     */
    final Map<String, String> listenerIdsToDocIds = new HashMap<>();
    private LocalBroadcastManager broadcastManager;


    private JsChangeTracker() {
    }

    public static JsChangeTracker getInstance() {
        if (null == instance) {
            instance = new JsChangeTracker();
        }
        return instance;
    }

    @NonNull
    private JsEngine getJsEngine() {
        return JsEngine.getInstance();
    }

    /**
     * Creates and registers the doc's receiver only for the first listener on that docId; later
     * calls reuse the same receiver.
     */
    private JsReloadReceiver getReloadReceiverForAdding(String docId) {
        JsReloadReceiver jsReloadReceiver = registeredReceivers.get(docId);
        if (jsReloadReceiver == null) {
            jsReloadReceiver = new JsReloadReceiver();
            registeredReceivers.put(docId, jsReloadReceiver);
            getBroadcastManager().registerReceiver(jsReloadReceiver, new AppReloadFilter(docId));
        }
        return jsReloadReceiver;
    }

    /**
     * The size check runs before the listener is taken out. With listeners A and B on doc d,
     * removing A sees size 2 and keeps the receiver. Removing B then sees size 1, so the receiver
     * is dropped from the map and unregistered before B is removed from it.
     */
    private JsReloadReceiver getReloadReceiverForRemoving(String docId) {
        JsReloadReceiver jsReloadReceiver = registeredReceivers.get(docId);
        if (jsReloadReceiver.hasSingleListener()) {
            registeredReceivers.remove(docId);
            getBroadcastManager().unregisterReceiver(jsReloadReceiver);
        }
        return jsReloadReceiver;
    }

    public synchronized String addJsListener(String docId, AsFunctionListener listener) {

        if (docId == null) {
            throw new RuntimeException("Not null docId is required");
        }
        if (listener == null) {
            throw new RuntimeException("Listener function is required");
        }

        JsReloadReceiver reloadReceiver = getReloadReceiverForAdding(docId);

        // The id comes from the wrapped listener that JsEngine creates, and that id is what
        // callers later pass to removeJsListener.
        AsChangesPendingListener createdListener = getJsEngine().toChangesListener(listener, docId);
        reloadReceiver.addJsListener(createdListener);
        String id = createdListener.getId();
        listenerIdsToDocIds.put(id, docId);
        return id;
    }

    /**
     * Lazily fetches the manager for the application instance on the first call and caches it for
     * later calls.
     */
    public LocalBroadcastManager getBroadcastManager() {
        return broadcastManager =
                        broadcastManager == null ?
                                        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()) :
                                        broadcastManager;
    }

    public synchronized void removeAllDocJsListeners(String docId) {
        if (docId == null) {
            throw new RuntimeException("Not null docId is required");
        }

        JsReloadReceiver registeredReceiver = registeredReceivers.remove(docId);
        getBroadcastManager().unregisterReceiver(registeredReceiver);

        // Drops every listener id mapped to this doc, so a later removeJsListener for any of them
        // throws as not registered.
        Iterator<Map.Entry<String, String>> iterator = listenerIdsToDocIds.entrySet().iterator();
        while (iterator.hasNext()) {
            if (docId.equals(iterator.next().getValue())) {
                iterator.remove();
            }
        }
    }

    public synchronized void removeAllListenersOnUnload() {
        for (JsReloadReceiver reloadReceiver : registeredReceivers.values()) {
            getBroadcastManager().unregisterReceiver(reloadReceiver);
        }
        registeredReceivers.clear();
        listenerIdsToDocIds.clear();
    }

    public synchronized void removeJsListener(String listenerId) {

        if (listenerId == null) {
            throw new RuntimeException("Non null listenerId is required");
        }

        // The id is taken out of the index first, so removing the same id a second time throws
        // instead of reaching a receiver.
        String docId = listenerIdsToDocIds.remove(listenerId);

        if (docId == null) {
            throw new RuntimeException("Listener " + listenerId + " is not registered");
        }

        getReloadReceiverForRemoving(docId).removeJsListener(listenerId);
    }
}

/*
 * Broadcast receiver for one document that fans each document change out to the pending JavaScript
 * listeners attached to it. Plain notifications are ignored; only onDocumentChanged triggers
 * listeners.
 */
package com.prirero.android.appscripts.core.changetracker;

import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JsReloadReceiver extends AppReloadReceiver {

    /**
     * Listeners are triggered in the order they were added, each with the same changed document
     * map.
     */
    final List<AsPendingListener> registeredJsListeners = new LinkedList<>();

    public synchronized void addJsListener(AsPendingListener listener) {
        registeredJsListeners.add(listener);
    }

    @Override
    protected void onNotify() {
        //nothing to do in here, triggers are executed in onDocumentChanged
    }

    /**
     * Used by JsChangeTracker before a removal to decide whether this receiver should be
     * unregistered along with its last listener.
     */
    public boolean hasSingleListener() {
        return registeredJsListeners.size() == 1;
    }

    @Override
    protected synchronized void onDocumentChanged(HashMap<String, Object> doc) {
        for (AsPendingListener jsListener : registeredJsListeners) {
            jsListener.trigger(doc);
        }
    }

    public synchronized void removeJsListener(String removeListenerId) {
        Iterator<AsPendingListener> iterator = registeredJsListeners.iterator();
        // Removes every entry whose id matches, not just the first one found.
        while (iterator.hasNext()) {
            if (iterator.next().getId().equals(removeListenerId)) {
                iterator.remove();
            }
        }
    }

    @Override
    public String toString() {
        return "JsReloadReceiver{" +
                        "registeredJsListeners=" + registeredJsListeners +
                        "}";
    }
}

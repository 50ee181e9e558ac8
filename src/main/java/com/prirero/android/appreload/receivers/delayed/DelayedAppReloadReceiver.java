/*
 * Collects reload broadcasts into pending state (documents, notification data per name, and a
 * plain-reload flag) and delivers them together once no broadcast has arrived for DELAY_MS. Every
 * incoming broadcast reschedules a single flush on the main looper, so a steady stream keeps
 * postponing delivery. The flush snapshots and clears the pending state, then onBatch hands each
 * non-empty part to its callback in a fixed order.
 */
package com.prirero.android.appreload.receivers.delayed;

import android.os.Handler;
import android.os.Looper;

import com.prirero.android.appreload.BaseAppReloadReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A reload receiver that batches the broadcasts arriving within {@link #DELAY_MS}: once the burst
 * is over, the changed documents arrive in one call, the notification data grouped by
 * notification name in another, and any plain reload as one onNotify.
 */
public abstract class DelayedAppReloadReceiver extends BaseAppReloadReceiver {

    public static final long DELAY_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<HashMap<String, Object>> pendingDocs = new ArrayList<>();
    private final Map<String, ArrayList<HashMap<String, Object>>> pendingData = new LinkedHashMap<>();
    private boolean pendingNotify;
    /**
     * Kept in one field so removeCallbacks can match the Runnable that was posted; a fresh method
     * reference each time would not match, and earlier flushes would still run.
     */
    private final Runnable flush = this::flush;

    protected abstract void onNotify();

    protected void onDocumentChanged(List<HashMap<String, Object>> docs) {
        onNotify();
    }

    protected void onNotificationData(Map<String, ArrayList<HashMap<String, Object>>> data) {
        onNotify();
    }

    @Override
    protected final void onReloadDocument(String docId, HashMap<String, Object> document) {
        // A null document is kept as an empty map, so it still counts and the batch's docs list is
        // non-empty.
        pendingDocs.add(document == null ? new HashMap<>() : document);
        schedule();
    }

    @Override
    protected final void onReloadNotification(String notificationName, HashMap<String, Object> data) {
        // A notification without data counts as a plain reload rather than an entry in
        // pendingData.
        if (data == null) {
            pendingNotify = true;
        } else {
            // Data for one name is appended in arrival order, and the LinkedHashMap keeps names in
            // the order they first arrived.
            ArrayList<HashMap<String, Object>> list = pendingData.get(notificationName);
            if (list == null) {
                list = new ArrayList<>();
                pendingData.put(notificationName, list);
            }
            list.add(data);
        }
        schedule();
    }

    @Override
    protected final void onReloadAll() {
        pendingNotify = true;
        schedule();
    }

    private void schedule() {
        // Removing first keeps at most one flush pending: broadcasts at 0 ms and 200 ms give one
        // flush at 500 ms.
        handler.removeCallbacks(flush);
        handler.postDelayed(flush, DELAY_MS);
    }

    private void flush() {
        final List<HashMap<String, Object>> docs = new ArrayList<>(pendingDocs);
        final Map<String, ArrayList<HashMap<String, Object>>> data = new LinkedHashMap<>(pendingData);
        final boolean notify = pendingNotify;
        // Cleared before onBatch, so broadcasts arriving during the callbacks go into the next
        // batch instead of being wiped by the clear.
        pendingDocs.clear();
        pendingData.clear();
        pendingNotify = false;
        onBatch(docs, data, notify);
    }

    /** Delivers one batch: the changed documents, then the notification data, then a plain reload. */
    protected void onBatch(List<HashMap<String, Object>> docs, Map<String, ArrayList<HashMap<String, Object>>> data,
                           boolean notify) {
        // With the default overrides falling back to onNotify, a batch holding documents, data and
        // a plain reload calls onNotify three times.
        if (!docs.isEmpty()) {
            onDocumentChanged(docs);
        }
        if (!data.isEmpty()) {
            onNotificationData(data);
        }
        if (notify) {
            onNotify();
        }
    }
}

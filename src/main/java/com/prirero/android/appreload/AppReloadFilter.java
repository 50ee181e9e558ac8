package com.prirero.android.appreload;

import android.content.IntentFilter;

import com.prirero.android.utils.ReloadTriggers;

/**
 * Matches the reload broadcasts (see {@link BaseAppReloadReceiver}) a receiver cares about: the
 * changes of the trigger documents, the trigger notifications, and the general reload.
 */
public class AppReloadFilter extends IntentFilter {

    /** Without triggers (null) only the general reload matches. */
    public AppReloadFilter(ReloadTriggers triggers) {
        super(BaseAppReloadReceiver.ACTION_RELOAD);
        if (triggers == null) {
            return;
        }
        for (String docId : triggers.getDocIds()) {
            addDoc(docId);
        }
        for (String notification : triggers.getNotifications()) {
            if (!hasAction(BaseAppReloadReceiver.ACTION_NOTIFICATION)) {
                addAction(BaseAppReloadReceiver.ACTION_NOTIFICATION);
            }
            addCategory(BaseAppReloadReceiver.notificationCategory(notification));
        }
    }

    /** Changes of one document (and the general reload). */
    public AppReloadFilter(String docId) {
        super(BaseAppReloadReceiver.ACTION_RELOAD);
        addDoc(docId);
    }

    private void addDoc(String docId) {
        if (!hasAction(BaseAppReloadReceiver.ACTION_DOCUMENT_CHANGED)) {
            addAction(BaseAppReloadReceiver.ACTION_DOCUMENT_CHANGED);
        }
        addCategory(BaseAppReloadReceiver.docCategory(docId));
    }
}

package com.prirero.android.appreload.receivers;

import com.prirero.android.appreload.BaseAppReloadReceiver;

import java.util.HashMap;

/**
 * Reload receiver that reacts at once: a changed document goes to
 * {@link #onDocumentChanged(HashMap)}, a notification to {@link #onNotificationData}, the general
 * reload to {@link #onNotify()}. The document and notification hooks reload by default.
 */
public abstract class AppReloadReceiver extends BaseAppReloadReceiver {

    protected abstract void onNotify();

    protected void onDocumentChanged(HashMap<String, Object> document) {
        onNotify();
    }

    protected void onNotificationData(String notificationName, HashMap<String, Object> data) {
        onNotify();
    }

    @Override
    protected final void onReloadDocument(String docId, HashMap<String, Object> document) {
        onDocumentChanged(document);
    }

    @Override
    protected final void onReloadNotification(String notificationName, HashMap<String, Object> data) {
        onNotificationData(notificationName, data);
    }

    @Override
    protected final void onReloadAll() {
        onNotify();
    }
}

package com.prirero.android.appreload.receivers;

import java.util.HashMap;

/** A reload receiver for which every broadcast (document, notification or reload) means the same: reload. */
public abstract class SimpleAppReloadReceiver extends AppReloadReceiver {

    public abstract void onReloadTriggered();

    @Override
    protected void onNotify() {
        onReloadTriggered();
    }

    @Override
    protected void onDocumentChanged(HashMap<String, Object> document) {
        onReloadTriggered();
    }

    @Override
    protected void onNotificationData(String notificationName, HashMap<String, Object> data) {
        onReloadTriggered();
    }
}

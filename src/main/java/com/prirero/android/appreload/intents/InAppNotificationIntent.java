package com.prirero.android.appreload.intents;

import android.content.Intent;

import com.prirero.android.appreload.BaseAppReloadReceiver;

import java.util.HashMap;

/**
 * The local broadcast of a named in-app notification (from a push or from a script) with its
 * data: a reload broadcast that reaches the receivers whose reload triggers name the notification
 * (see {@link BaseAppReloadReceiver#ACTION_NOTIFICATION}).
 */
public class InAppNotificationIntent extends Intent {

    public InAppNotificationIntent(String notificationName, HashMap<String, Object> data) {
        super();
        BaseAppReloadReceiver.fillNotificationIntent(this, notificationName, data);
    }

    public String getNotificationName() {
        return getStringExtra(BaseAppReloadReceiver.EXTRA_NOTIFICATION_NAME);
    }
}

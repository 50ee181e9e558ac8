/*
 * Logs a push whose type is unknown, using the bundle's string form captured when the strategy was
 * built.
 */
package com.prirero.android.services.gcm.strategies;

import android.os.Bundle;

import com.prirero.android.utils.PrireRoLog;

public class UndefinedNotificationStrategy extends NotificationStrategy {

    private final String notification;

    protected UndefinedNotificationStrategy(Bundle data) {
        notification = data.toString();
    }

    @Override
    public void handlePushNotification() {

        PrireRoLog.e(TAG, "Unknown notification type. GCM data: " + notification);
    }
}

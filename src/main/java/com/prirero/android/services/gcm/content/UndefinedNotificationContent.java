package com.prirero.android.services.gcm.content;

import com.prirero.android.services.gcm.NotificationType;

/**
 * Content of a push whose type is missing, unknown or unreadable; its type is always UNDEFINED so
 * that NotificationStrategy.from falls to the strategy that only logs.
 */
public class UndefinedNotificationContent extends NotificationContent<NotificationContent.NotificationData> {

    public UndefinedNotificationContent() {
        notificationType = NotificationType.UNDEFINED;
    }
}

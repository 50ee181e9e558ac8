/*
 * Base for strategies whose content carries a typed data payload. It keeps the content given at
 * construction and hands it back to subclasses unchanged.
 */
package com.prirero.android.services.gcm.strategies;

import com.prirero.android.services.gcm.content.NotificationContent;

public abstract class TypedNotificationStrategy<D extends NotificationContent.NotificationData> extends NotificationStrategy {

    private final NotificationContent<D> notificationContent;

    protected TypedNotificationStrategy(NotificationContent<D> notificationContent) {
        this.notificationContent = notificationContent;
    }

    protected NotificationContent<D> getNotificationContent() {
        return notificationContent;
    }

}

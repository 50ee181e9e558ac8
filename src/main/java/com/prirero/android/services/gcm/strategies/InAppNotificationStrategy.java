/*
 * Forwards an in-app notification push to components inside the app process as a local broadcast
 * carrying the notification name and data.
 */
package com.prirero.android.services.gcm.strategies;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.appreload.intents.InAppNotificationIntent;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.services.gcm.content.InAppNotificationContent;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.utils.PrireRoLog;

public class InAppNotificationStrategy extends TypedNotificationStrategy<InAppNotificationContent.InAppNotificationData> {

    private final LocalBroadcastManager broadcastManager;

    /**
     * Constructor that any subclass must call.
     */
    protected InAppNotificationStrategy(InAppNotificationContent data) {
        super(data);

        // Obtained once per strategy from mApp, the context held by the base class.
        broadcastManager = LocalBroadcastManager.getInstance(mApp);
    }

    @Override
    public void handlePushNotification() {
        final NotificationContent notificationContent = getNotificationContent();

        final String eventId = notificationContent.getEventId();
        final String personId = notificationContent.getPersonId();

        // An inactive event only produces a warning; the broadcast is still sent.
        if (!EventHelper.isEventActive(eventId, personId)) {
            PrireRoLog.w(TAG, "Got data update for not current event: " + notificationContent);
        }

        // The content sits in a raw NotificationContent variable, so the data comes back untyped
        // and is cast to the type this strategy is declared for.
        final InAppNotificationContent.InAppNotificationData messageData = (InAppNotificationContent.InAppNotificationData) notificationContent.getData();
        final InAppNotificationIntent broadcastIntent =
                new InAppNotificationIntent(messageData.getNotificationName(), messageData.getNotificationData());

        broadcastManager.sendBroadcast(broadcastIntent);
    }
}

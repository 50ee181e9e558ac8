/*
 * Turns a push data bundle into the strategy object that handles it. A bundle without a
 * json_content string gets the legacy strategy. Otherwise the JSON is parsed into notification
 * content, and its type selects one of four typed strategies, with any other type falling back to
 * the undefined strategy. Subclasses share the log tag and the application instance.
 */
package com.prirero.android.services.gcm.strategies;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.services.gcm.NotificationType;
import com.prirero.android.services.gcm.content.DisplayMessageContent;
import com.prirero.android.services.gcm.content.EventRemovalContent;
import com.prirero.android.services.gcm.content.InAppNotificationContent;
import com.prirero.android.services.gcm.content.LiveAppScriptContent;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.services.gcm.content.UndefinedNotificationContent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

public abstract class NotificationStrategy {

    protected static final String TAG = NotificationStrategy.class.getSimpleName();
    /**
     * Fetched once when the class is first loaded and shared by every strategy; subclasses use it
     * to read the active event and app visibility.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    public static NotificationStrategy from(Bundle data) {
        NotificationStrategy strategy;

        String jsonContent = data.getString("json_content");

        if (jsonContent != null) {
            NotificationContent content = readAsNotificationContent(jsonContent);
            NotificationType notificationType = content.getNotificationType();
            // cast is unchecked, so each case relies on the parsed content class matching its
            // type. A mismatch throws ClassCastException at the assignment in that case.
            switch (notificationType) {
                case DISPLAY_NOTIFICATION:
                    DisplayMessageContent displayMessageContent = cast(content);
                    strategy = new DisplayMessageStrategy(displayMessageContent);
                    break;

                case EVEN_REMOVAL:
                    EventRemovalContent eventRemovalContent = cast(content);
                    strategy = new EventRemovalStrategy(eventRemovalContent);
                    break;

                case IN_APP_NOTIFICATION:
                    InAppNotificationContent inAppNotificationContent = cast(content);
                    strategy = new InAppNotificationStrategy(inAppNotificationContent);
                    break;

                case LIVE_APP_SCRIPT:
                    LiveAppScriptContent liveAppScriptContent = cast(content);
                    strategy = new LiveAppScriptStrategy(liveAppScriptContent);
                    break;

                default:
                    strategy = new UndefinedNotificationStrategy(data);
                    break;
            }
        } else {
            strategy = new LegacyNotificationStrategy(data);
        }

        return strategy;
    }

    protected static NotificationContent readAsNotificationContent(@NonNull String jsonContent) {

        // @NonNull is not enforced at run time, so this explicit check still guards direct
        // callers; from() itself never passes null here.
        if (jsonContent == null) {
            throw new RuntimeException("Json content string is required");
        }

        NotificationContent notificationContent;

        try {
            notificationContent = ObjectMapperFactory.getObjectMapper().readValue(jsonContent, NotificationContent.class);
        } catch (IOException e) {
            PrireRoLog.e(TAG, "Unable to read json data.", e);
            notificationContent = new UndefinedNotificationContent();
        }
        return notificationContent;
    }

    protected static <T extends NotificationContent> T cast(NotificationContent content) {
        return (T) content;
    }

    public abstract void handlePushNotification();
}

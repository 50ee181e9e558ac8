/*
 * Base type for every typed push payload. Jackson reads the "notification_type" property, picks
 * the matching subclass from the type names in NotificationType.Constants, and fills the generic
 * data field through the annotated setters. Because the type id is kept visible, the same property
 * also reaches setNotificationTypePersistent, which stores the enum value that strategies can
 * query. Event and person ids come from the TargetEventInfo superclass.
 */
package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prirero.android.models.TargetEventInfo;
import com.prirero.android.services.gcm.NotificationType;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSubTypes({@JsonSubTypes.Type(name = NotificationType.Constants.event_removal, value = EventRemovalContent.class),
        @JsonSubTypes.Type(name = NotificationType.Constants.live_app_script, value = LiveAppScriptContent.class),
        @JsonSubTypes.Type(
                name = NotificationType.Constants.display_notification, value = DisplayMessageContent.class),
        @JsonSubTypes.Type(name = NotificationType.Constants.in_app_notification, value = InAppNotificationContent.class)
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = NotificationContent.NOTIFICATION_TYPE_PROPERTY_NAME,
        visible = true, defaultImpl = UndefinedNotificationContent.class)
public class NotificationContent<D extends NotificationContent.NotificationData> extends TargetEventInfo {

    public static final String NOTIFICATION_TYPE_PROPERTY_NAME = "notification_type"; // needs to be 'public static final' to use in JsonSubTypes & JsonTypeInfo annotations

    D data;

    NotificationType notificationType;

    public D getData() {
        return data;
    }

    @JsonIgnore
    public NotificationType getNotificationType() {
        return notificationType;
    }

    @JsonProperty("data")
    void setData(D data) {
        this.data = data;
    }

    @JsonProperty(NOTIFICATION_TYPE_PROPERTY_NAME)
    void setNotificationTypePersistent(String notificationTypeString) {
        // Any string that is not one of the four known names becomes UNDEFINED, including when
        // Jackson fell back to the default implementation.
        notificationType = NotificationType.fromString(notificationTypeString);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NotificationContent{");
        sb.append("notificationType=").append(notificationType);
        sb.append(", data=").append(data);
        sb.append(", eventId=").append(getEventId());
        sb.append(", personId=").append(getPersonId());
        sb.append('}');
        return sb.toString();
    }

    // Empty base for the per-type data classes; each subclass of NotificationContent binds D to
    // its own nested subclass.
    public static class NotificationData {

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("NotificationData{");
            sb.append('}');
            return sb.toString();
        }
    }
}

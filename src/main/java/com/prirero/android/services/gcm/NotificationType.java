/*
 * Maps push payload type strings to enum values; each named value pairs with a string in
 * Constants, and UNDEFINED covers the rest.
 */
package com.prirero.android.services.gcm;

import com.prirero.android.utils.Objects;

public enum NotificationType {
    EVEN_REMOVAL(Constants.event_removal),
    LIVE_APP_SCRIPT(Constants.live_app_script),
    DISPLAY_NOTIFICATION(Constants.display_notification),
    IN_APP_NOTIFICATION(Constants.in_app_notification),
    UNDEFINED(null);

    private final String typeString;

    NotificationType(String typeString) {
        this.typeString = typeString;
    }

    /**
     * Compile-time constants, so NotificationContent can use them as type names inside its
     * JsonSubTypes annotation.
     */
    public static class Constants {
        public static final String event_removal = "event_removal";
        public static final String live_app_script = "live_app_script";
        public static final String display_notification = "display_notification";
        public static final String in_app_notification = "in_app_notification";
    }

    /**
     * A string matching none of the four constants yields UNDEFINED.
     */
    public static NotificationType fromString(String str) {
        for (final NotificationType type : values()) {
            if (Objects.equal(type.typeString, str)) {
                return type;
            }
        }
        return UNDEFINED;
    }
}

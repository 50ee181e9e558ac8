package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * Payload for the in_app_notification type: the name of the in-app notification and its data,
 * broadcast as they are to the screens that listen for that name.
 */
public class InAppNotificationContent extends NotificationContent<InAppNotificationContent.InAppNotificationData> {

    public static class InAppNotificationData extends NotificationContent.NotificationData {

        String notificationName;
        HashMap<String, Object> notificationData;

        public String getNotificationName() {
            return notificationName;
        }

        /**
         * Never null: a notification without data gets an empty map.
         */
        public HashMap<String, Object> getNotificationData() {
            return notificationData == null ? new HashMap<String, Object>() : notificationData;
        }

        @JsonProperty("notification_name")
        void setNotificationName(String notificationName) {
            this.notificationName = notificationName;
        }

        @JsonProperty("notification_data")
        void setNotificationData(HashMap<String, Object> notificationData) {
            this.notificationData = notificationData;
        }

        @Override
        public String toString() {
            return "InAppNotificationData{notificationName='" + notificationName + "', notificationData="
                    + notificationData + '}';
        }
    }
}

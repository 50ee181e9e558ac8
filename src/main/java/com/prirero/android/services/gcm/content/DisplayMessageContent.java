/*
 * Holds the payload of a display-notification push. Jackson fills MessageData through its
 * annotated setters. DisplayMessageStrategy reads it back through the getters, either to run the
 * handle-message script or to show a notification built from the message and the notification
 * script.
 */
package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

public class DisplayMessageContent extends NotificationContent<DisplayMessageContent.MessageData> {

    /**
     * Any field stays null when its key is missing; DisplayMessageStrategy treats a missing
     * message or notification script as nothing to display.
     */
    public static class MessageData extends NotificationData {

        AppScriptInfo handleMessageJsInfo;
        MessageInfo message;
        AppScriptInfo notificationJsInfo;
        private String notificationId;

        public AppScriptInfo getHandleMessageJsInfo() {
            return handleMessageJsInfo;
        }

        public MessageInfo getMessage() {
            return message;
        }

        public String getNotificationId() {
            return notificationId;
        }

        public AppScriptInfo getNotificationJsInfo() {
            return notificationJsInfo;
        }

        @JsonProperty("handle_message_app_script")
        void setHandleMessageJsInfo(AppScriptInfo handleMessageJsInfo) {
            this.handleMessageJsInfo = handleMessageJsInfo;
        }

        @JsonProperty("message")
        void setMessage(MessageInfo message) {
            this.message = message;
        }

        /**
         * The id comes from the "notification_group_id" key and is passed first to
         * NotificationHelper.displayNotification and written into the incoming-message log line.
         */
        @JsonProperty("notification_group_id")
        public void setNotificationId(String id) {
            this.notificationId = id;
        }

        @JsonProperty("notification_app_script")
        void setNotificationJsInfo(AppScriptInfo jsInfo) {
            this.notificationJsInfo = jsInfo;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("MessageData{");
            sb.append("message=").append(message);
            sb.append(", notificationJsInfo=").append(notificationJsInfo);
            sb.append(", handleMessageJsInfo=").append(handleMessageJsInfo);
            sb.append(", notificationId='").append(notificationId).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}

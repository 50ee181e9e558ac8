/*
 * Payload of an event-removal push; its only field is the message shown to the user after
 * EventRemovalStrategy removes the event.
 */
package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EventRemovalContent extends NotificationContent<EventRemovalContent.EventRemovalData> {

    public static class EventRemovalData extends NotificationContent.NotificationData {

        MessageInfo postRemovalMessage;

        public MessageInfo getPostRemovalMessage() {
            return postRemovalMessage;
        }

        /**
         * Read from the "message" key; when it is absent the removal still happens, but no dialog
         * or notification follows.
         */
        @JsonProperty("message")
        void setPostRemovalMessage(MessageInfo postRemovalMessage) {
            this.postRemovalMessage = postRemovalMessage;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("EventRemovalData{");
            sb.append("postRemovalMessage=").append(postRemovalMessage);
            sb.append('}');
            return sb.toString();
        }
    }
}

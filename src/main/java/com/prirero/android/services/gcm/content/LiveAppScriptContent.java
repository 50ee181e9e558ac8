/*
 * Payload of a live app-script push. Jackson reads the "app_script" and "message" keys of the data
 * object into a script descriptor and a message.
 */
package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

public class LiveAppScriptContent extends NotificationContent<LiveAppScriptContent.LiveAppScriptsData> {

    public static class LiveAppScriptsData extends NotificationData {

        /**
         * Both fields stay null when their keys are missing from the data object.
         */
        AppScriptInfo appScriptInfo;
        MessageInfo nonActiveEventMessage;

        public AppScriptInfo getAppScriptInfo() {
            return appScriptInfo;
        }

        public MessageInfo getNonActiveEventMessage() {
            return nonActiveEventMessage;
        }

        @JsonProperty("app_script")
        public void setAppScriptInfo(AppScriptInfo appScriptInfo) {
            this.appScriptInfo = appScriptInfo;
        }

        /**
         * Reads the same "message" key that the other payload types use, stored here as
         * nonActiveEventMessage.
         */
        @JsonProperty("message")
        void setNonActiveEventMessage(MessageInfo nonActiveEventMessage) {
            this.nonActiveEventMessage = nonActiveEventMessage;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("LiveAppScriptsData{");
            sb.append("nonActiveEventMessage=").append(nonActiveEventMessage);
            sb.append(", appScriptInfo=").append(appScriptInfo);
            sb.append('}');
            return sb.toString();
        }
    }
}

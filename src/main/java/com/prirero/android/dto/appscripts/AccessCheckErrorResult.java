/*
 * Holds the message of a failed access check: Jackson fills messageInfo from the JSON key
 * "message" through the annotated setter, and callers read it back with the getter.
 */
package com.prirero.android.dto.appscripts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.services.gcm.content.MessageInfo;

public class AccessCheckErrorResult {

    private MessageInfo messageInfo;

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    @JsonProperty("message")
    public void setMessageInfo(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    @Override
    public String toString() {
        return "AccessCheckErrorResult{" +
                "messageInfo=" + messageInfo +
                '}';
    }
}

package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

import java.io.Serializable;

/**
 * A conversation ("newmessage_nav"): its rows are the messages; "actions" names the app scripts
 * the conversation runs, such as the one that marks a message read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageNavDoc extends RowNavDoc {

    private static final long serialVersionUID = -7013548627314425166L;

    @JsonProperty("actions")
    protected Actions mActions;

    /** Never null. */
    public Actions getActions() {
        return mActions == null ? new Actions() : mActions;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Actions implements Serializable {

        private static final long serialVersionUID = 2952180224196711873L;

        @JsonProperty("mark_message_as_read")
        private AppScriptInfo markMessageAsRead;

        /** Null when the conversation marks nothing read. */
        public AppScriptInfo getMarkMessageAsRead() {
            return markMessageAsRead;
        }
    }
}

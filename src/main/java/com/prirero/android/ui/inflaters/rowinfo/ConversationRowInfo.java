package com.prirero.android.ui.inflaters.rowinfo;

/**
 * One message of a conversation: ids, sender, read status, body, notification texts, time and
 * whether it is still being sent.
 */
public class ConversationRowInfo extends RowInfo {

    public String id;
    public String conversationId;
    public String status;
    public String body;
    public String fpOwner;
    public String dateNotification;
    public String systemNotification;
    public long timestampSeconds;
    public String time;
    public boolean sending;
}

package com.prirero.android.eventlist.data;

import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.MeDoc;

import java.util.List;

/**
 * Rows for the event list: the installed events (no account, an empty invitation response), or
 * one account's invitations with the response they came in.
 */
public class EventsData {

    private final MeDoc.AccountType accountType;
    private final List<EventRowInfo> eventsRowInfo;
    private final InvitationResponse invitationResponse;

    public EventsData(MeDoc.AccountType accountType, List<EventRowInfo> eventsRowInfo,
                      InvitationResponse invitationResponse) {
        this.accountType = accountType;
        this.eventsRowInfo = eventsRowInfo;
        this.invitationResponse = invitationResponse;
    }

    /** An account without id for the installed events. */
    public MeDoc.AccountType getAccountType() {
        return accountType;
    }

    public List<EventRowInfo> getEventsRowInfo() {
        return eventsRowInfo;
    }

    public InvitationResponse getInvitationResponse() {
        return invitationResponse;
    }
}

package com.prirero.android.eventlist.data;

import com.prirero.android.models.Invitation;
import com.prirero.android.models.PrireRoEvent;

import java.util.Objects;

/**
 * A row of the event list: an installed event, an invitation not installed yet, or a header
 * (an account's name). Rows with the same content are equal, so a set of rows holds each once.
 */
public class EventRowInfo {

    public enum Type {
        HEADER,
        INVITATION,
        EVENT
    }

    private final Type type;
    private final String title;
    private final Invitation invitation;
    private final PrireRoEvent event;
    private final String parentEvent;

    private EventRowInfo(Type type, String title, Invitation invitation, PrireRoEvent event, String parentEvent) {
        this.type = type;
        this.title = title;
        this.invitation = invitation;
        this.event = event;
        this.parentEvent = parentEvent;
    }

    public static EventRowInfo header(String title) {
        return new EventRowInfo(Type.HEADER, title, null, null, null);
    }

    /** The title is what the invitation is shown with (the event's title, else its id). */
    public static EventRowInfo invitation(Invitation invitation, String title) {
        return new EventRowInfo(Type.INVITATION, title != null ? title : invitation.getEid(), invitation, null, null);
    }

    public static EventRowInfo event(PrireRoEvent event, String title) {
        return new EventRowInfo(Type.EVENT, title != null ? title : event.getEventId(), null, event,
                event.getParentEvent());
    }

    public Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /** Set on INVITATION rows. */
    public Invitation getInvitation() {
        return invitation;
    }

    /** Set on EVENT rows. */
    public PrireRoEvent getEvent() {
        return event;
    }

    /** The event an EVENT row's event was installed from, or null. */
    public String getParentEvent() {
        return parentEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventRowInfo)) {
            return false;
        }
        EventRowInfo other = (EventRowInfo) o;
        return type == other.type
                && Objects.equals(title, other.title)
                && Objects.equals(event, other.event)
                && Objects.equals(invitation == null ? null : invitation.getActcode(),
                other.invitation == null ? null : other.invitation.getActcode());
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, title, event, invitation == null ? null : invitation.getActcode());
    }

    @Override
    public String toString() {
        return type + ": " + title;
    }
}

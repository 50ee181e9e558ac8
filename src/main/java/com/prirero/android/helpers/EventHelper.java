package com.prirero.android.helpers;

import androidx.annotation.NonNull;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checks against the active event, and callbacks for when an event becomes the active one.
 */
public final class EventHelper {

    public interface OnEventActiveCallBack {
        void onEventActive(PrireRoEvent event);
    }

    private static final List<Pending> pendingCallbacks = new ArrayList<>();

    private EventHelper() {
    }

    /**
     * True when the active event is the given event of the given person.
     */
    public static boolean isEventActive(String eventId, String personId) {
        final PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
        return activeEvent != null && eventId != null && personId != null
                && eventId.equals(activeEvent.getEventId()) && personId.equals(activeEvent.getPersonId());
    }

    /**
     * Calls back on the main thread once the event is active: right away when it is already, else when it
     * is made active (once).
     */
    public static void onActiveEvent(@NonNull PrireRoEvent event, @NonNull OnEventActiveCallBack callBack) {
        if (isEventActive(event.getEventId(), event.getPersonId())) {
            final PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
            AppHelper.INSTANCE.runOnUiThread(() -> callBack.onEventActive(activeEvent));
            return;
        }
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(new Pending(event.getKey(), callBack));
        }
    }

    /**
     * Called when an event was made active (null: none): runs the callbacks waiting for it.
     */
    public static void notifyActiveEventChanged(PrireRoEvent activeEvent) {
        if (activeEvent == null) {
            return;
        }
        final List<OnEventActiveCallBack> due = new ArrayList<>();
        synchronized (pendingCallbacks) {
            final Iterator<Pending> iterator = pendingCallbacks.iterator();
            while (iterator.hasNext()) {
                final Pending pending = iterator.next();
                if (pending.eventKey.equals(activeEvent.getKey())) {
                    due.add(pending.callBack);
                    iterator.remove();
                }
            }
        }
        for (OnEventActiveCallBack callBack : due) {
            AppHelper.INSTANCE.runOnUiThread(() -> callBack.onEventActive(activeEvent));
        }
    }

    private static final class Pending {
        final String eventKey;
        final OnEventActiveCallBack callBack;

        Pending(String eventKey, OnEventActiveCallBack callBack) {
            this.eventKey = eventKey;
            this.callBack = callBack;
        }
    }
}

package com.prirero.android.eventlist.handler;

import com.prirero.android.models.PrireRoEvent;

/**
 * What the event list does to the device's accounts and installed events.
 */
public interface EventListHandler {

    /**
     * Told on the main thread when an installed event was removed from the device.
     */
    interface EventListHandlerListener {
        void onEventPurged(PrireRoEvent eventPurged);
    }
}

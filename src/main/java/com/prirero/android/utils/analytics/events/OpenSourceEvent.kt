/*
 * Timed "nav_evt" analytics event for opening open-source info. During construction it fills a
 * NavProperty with the fixed id "open_source_info" and the ids of the application's active event.
 */
package com.prirero.android.utils.analytics.events

import androidx.annotation.VisibleForTesting

import com.prirero.android.PrireRoApplication
import com.prirero.android.utils.analytics.properties.NavProperty

class OpenSourceEvent : TimedEvent("nav_evt") {

    init {
        initProperty()
    }

    private fun initProperty() {
        val openSourceEventProperty = NavProperty()
        openSourceEventProperty.let {
            it.id = "open_source_info"
            // With no active event, both ids become empty strings rather than null.
            it.eventId = getActiveEventIdEventually() ?: ""
            it.participantId = getParticipantIdEventually() ?: ""
            super.setProperty(it)
        }
    }

    /**
     * Gets the current active event identifier. Returns a [String].
     */
    @VisibleForTesting
    fun getActiveEventIdEventually(): String? {
        return getPrireRoApplicationInstance().getActiveEvent()?.getEventId()
    }

    /**
     * Gets the participant identifier allowing mix panel to identify the user.
     */
    @VisibleForTesting
    fun getParticipantIdEventually(): String? {
        return getPrireRoApplicationInstance().getActiveEvent()?.getMixPanelPidEventually()
    }

    /**
     * Both id lookups call this, so each one reads the application's active event again.
     */
    @VisibleForTesting
    fun getPrireRoApplicationInstance(): PrireRoApplication = PrireRoApplication.getInstance()
}

/*
 * Holds a picture-in-picture duration, state and optional parameter map as an analytics event
 * property; the constants give keys only for duration and state.
 */
package com.prirero.android.utils.analytics.properties

import com.prirero.android.utils.analytics.events.PictureInPictureEvent

data class PipProperty(
    val duration: Long,
    val state: PictureInPictureEvent.State,
    val analyticsParams: Map<String, Any>?
) : EventProperty(), AnalyticEventProperty {

    companion object {
        const val DURATION_PROPERTY = "duration"
        const val STATE_PROPERTY = "state"
    }
}

/*
 * Picture-in-picture analytics event "nav_pip_evt" that wraps the duration, the state and optional
 * extra parameters in a PipProperty during construction.
 */
package com.prirero.android.utils.analytics.events

import com.prirero.android.utils.analytics.properties.PipProperty

class PictureInPictureEvent(duration: Long, state: State, analyticsParams: Map<String, Any>?) : Event("nav_pip_evt") {

    init {
        initProperty(duration, state, analyticsParams)
    }

    private fun initProperty(duration: Long, state: State, analyticParams: Map<String, Any>?) {
        super.setProperty(PipProperty(duration, state, analyticParams))
    }

    /**
     * Each state carries the lowercase string value it stands for.
     */
    enum class State(val value: String) {
        ACTIVE("active"),
        THEATRE("theatre")
    }
}

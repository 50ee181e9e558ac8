/*
 * Analytics event "open_url_event" whose property is built from the opened url during
 * construction.
 */
package com.prirero.android.utils.analytics.events

import com.prirero.android.utils.analytics.properties.OpenUrlEventProperty

class OpenUrlEvent(val url: String) : Event("open_url_event"), AnalyticEvent {
    init {
        initProperty()
    }

    private fun initProperty() = super.setProperty(OpenUrlEventProperty(this.url))
}

/*
 * Wraps an opened URL as an analytics event property with its key.
 */
package com.prirero.android.utils.analytics.properties

class OpenUrlEventProperty(val url: String) : EventProperty(), AnalyticEventProperty {

    companion object {
        const val URL = "url"
    }
}

/*
 * Holds an agenda list id plus an optional, mutable applied flag, filters and query for an
 * analytics event, along with string keys.
 */
package com.prirero.android.utils.analytics.properties

data class AgendaFiltersEventProperty(
    val listId: String,
    var hasBeenApplied: Boolean? = null,
    var filters: String? = null,
    var query: String? = null
) : EventProperty(), AnalyticEventProperty {

    companion object {
        const val APPLY = "apply"
        const val LIST_ID = "list_id"
        const val FILTERS = "filters"
        const val QUERY = "query"
    }
}

/*
 * Base for agenda filter analytics events: the given name goes to Event, and an
 * AgendaFiltersEventProperty built from the list id is registered as its property.
 */
package com.prirero.android.utils.analytics.events

import com.prirero.android.utils.analytics.properties.AgendaFiltersEventProperty

open class AgendaFiltersEvent(agendaFilterEventName: String, private val listId: String, private val hasBeenApplied: Boolean? = null, private val filters: String? = null, private val query: String? = null) : Event(agendaFilterEventName), AnalyticEvent {

    init {
        initProperty()
    }

    private fun initProperty() {
        val property = AgendaFiltersEventProperty(listId)
        property.let {
            super.setProperty(it)
            // Each optional field is set only when it was passed non-null; otherwise the property
            // keeps its own value.
            hasBeenApplied?.also { hasBeenApplied -> it.hasBeenApplied = hasBeenApplied }
            filters?.also { filters -> it.filters = filters }
            query?.also {query -> it.query = query }
        }
    }
}

/*
 * Event "agenda-search" recording the list id, search query and filters.
 */
package com.prirero.android.utils.analytics.events

class AgendaSearchEvent(listId: String, query: String, val filters: String?) : AgendaFiltersEvent("agenda-search", listId, query = query, filters = filters), AnalyticEvent

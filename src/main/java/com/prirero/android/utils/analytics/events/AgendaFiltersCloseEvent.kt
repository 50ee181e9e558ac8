/*
 * Event "agenda-filters-close" recording whether filters were applied and which ones.
 */
package com.prirero.android.utils.analytics.events

class AgendaFiltersCloseEvent(listId: String, apply: Boolean, val filters: String?) : AgendaFiltersEvent("agenda-filters-close", listId, apply, filters), AnalyticEvent

/*
 * Agenda filter event "agenda-filters-clear" carrying only the list id.
 */
package com.prirero.android.utils.analytics.events

class AgendaFiltersClearEvent(listId: String) : AgendaFiltersEvent("agenda-filters-clear", listId), AnalyticEvent

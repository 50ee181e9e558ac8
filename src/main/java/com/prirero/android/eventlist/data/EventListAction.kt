package com.prirero.android.eventlist.data

/**
 * One instruction of the event list presenter to its screen; data depends on the type.
 */
data class EventListAction(val type: EventListActionType, val data: Any?)

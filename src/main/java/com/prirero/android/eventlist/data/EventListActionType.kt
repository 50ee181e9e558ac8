package com.prirero.android.eventlist.data

/**
 * What an EventListAction asks the event list screen to do; the action's data is given per kind.
 */
enum class EventListActionType {
    /** data: Boolean, whether the list is empty. */
    UPDATE_LAYOUT,
    /** data: EventsData, the rows to show. */
    REFRESH_LIST,
    HIDE_REFRESHING_PROGRESS,
    /** data: TPLError. */
    SHOW_ERROR_DIALOG,
    /** data: String, the activation code of the invitation. */
    INSTALL_INVITATION,
    /** data: PrireRoEvent, the event removed. */
    REMOVE_EVENT_ROW,
    CLEAR_TOOLBAR_NAVIGATION,
    SHOW_CURRENT_EVENT,
    POP_FRAGMENT,
    /** data: PrireRoEvent, the event to open. */
    SWITCH_EVENT,
    SHOW_WATERMARK,
    HIDE_WATERMARK
}

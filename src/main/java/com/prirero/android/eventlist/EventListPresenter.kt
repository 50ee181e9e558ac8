/*
 * A ViewModel that turns repository deliveries and screen callbacks into EventListAction values,
 * all pushed through a single SingleLiveEvent that the screen observes. Installed and invitation
 * rows are merged into one shared hash set, which is never cleared here. Each delivery emits
 * UPDATE_LAYOUT, REFRESH_LIST and HIDE_REFRESHING_PROGRESS in that order. viewHidden saves a
 * TimeHelper label. viewVisible takes the elapsed time from that label and, once it reaches the
 * largest account refresh delay, reads invitationsEvents again to refetch. Removing events and
 * accounts is delegated to EventListHandlerImpl.
 */
package com.prirero.android.eventlist

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prirero.android.PrireRoApplication
import com.prirero.android.eventlist.data.EventListAction
import com.prirero.android.eventlist.data.EventListActionType
import com.prirero.android.eventlist.data.EventListRepository
import com.prirero.android.eventlist.data.EventListRepositoryError
import com.prirero.android.eventlist.data.EventRowInfo
import com.prirero.android.eventlist.data.EventsData
import com.prirero.android.eventlist.data.TPLError
import com.prirero.android.eventlist.handler.EventListHandler
import com.prirero.android.eventlist.handler.EventListHandlerImpl
import com.prirero.android.helpers.CouchTyper
import com.prirero.android.helpers.TimeHelper
import com.prirero.android.models.Invitation
import com.prirero.android.models.InvitationResponse
import com.prirero.android.models.MeDoc
import com.prirero.android.models.PrireRoEvent
import com.prirero.android.modules.watermark.WatermarkViewModel

import timber.log.Timber

class EventListPresenter : ViewModel(), EventListContract.Presenter {

    /**
     * Created on first use, by a LiveData getter or by saveLandingEvent.
     */
    private val eventListRepository by lazy { EventListRepository() }
    /**
     * Holds the milliseconds returned by removeTimeLabel in updateTimeInBackground; it stays zero
     * until that has run.
     */
    private var timeSpentInBackgroundInMillis: Long = 0L
    private val action: SingleLiveEvent<EventListAction> = SingleLiveEvent()
    /**
     * Shared by both delivery callbacks, so each list refresh shows the rows from both sources,
     * deduplicated by EventRowInfo equality.
     */
    private val eventRowInfos = hashSetOf<EventRowInfo>()

    init {
        clearTimeInBackground()
    }

    @SuppressLint("CheckResult")
    private fun saveLandingEvent(eid: String) {
        // The subscription handle is not kept, and failures are only logged.
        MeDoc.get()
            .subscribe({ eventListRepository.saveLandingEvent(eid, it) }, { Timber.e(it) })
    }

    override fun installedEventsDataReceived(eventsData: EventsData, bundle: Bundle?) {
        eventRowInfos.addAll(eventsData.eventsRowInfo)
        // Filtering runs on the merged set, so a parent row from either source can hide a child
        // row from the other.
        hideInnerEvents(bundle, eventRowInfos)
        action.value =
            EventListAction(EventListActionType.UPDATE_LAYOUT, eventRowInfos.isEmpty())
        action.value =
            EventListAction(
                EventListActionType.REFRESH_LIST,
                EventsData(
                    eventsData.accountType,
                    eventRowInfos.toMutableList(),
                    eventsData.invitationResponse
                )
            )
        action.value =
            EventListAction(EventListActionType.HIDE_REFRESHING_PROGRESS, null)
    }

    override fun invitationEventsDataReceived(eventsData: EventsData, bundle: Bundle?) {
        eventRowInfos.addAll(eventsData.eventsRowInfo)
        hideInnerEvents(bundle, eventRowInfos)
        // Runs before purging and before the layout actions, so an INSTALL_INVITATION action is
        // emitted ahead of them.
        installLandingEventEventually(
            eventsData.accountType.id, eventsData.invitationResponse, bundle
        )
        // Each purged event comes back through onEventRemoved, which emits its own row-removal
        // actions.
        purgeInstalledInvitationEvents(eventsData)
        action.value =
            EventListAction(EventListActionType.UPDATE_LAYOUT, eventRowInfos.isEmpty())
        action.value =
            EventListAction(
                EventListActionType.REFRESH_LIST,
                EventsData(
                    eventsData.accountType,
                    eventRowInfos.toMutableList(),
                    eventsData.invitationResponse
                )
            )
        action.value =
            EventListAction(EventListActionType.HIDE_REFRESHING_PROGRESS, null)
    }

    override fun eventsDataErrorReceived(eventsDataError: EventListRepositoryError) {
        if (eventsDataError.errorCode != 401) {
            action.value = EventListAction(
                EventListActionType.SHOW_ERROR_DIALOG,
                TPLError(1703, "account.tpl.invitations_failed")
            )
        } else {
            action.value = EventListAction(
                EventListActionType.SHOW_ERROR_DIALOG,
                TPLError(1700, "account.tpl.unauthorized")
            )
            // params is cast to String here; any other type makes the cast throw. Removal here is
            // async, unlike removeAccountClicked.
            EventListHandlerImpl.removeAccountAsync(eventsDataError.params as String)
        }
    }

    override fun eventItemClicked(eventRowInfo: EventRowInfo) {
        // A null type does nothing; HEADER rows only log.
        eventRowInfo.type?.let {
            when (it) {
                EventRowInfo.Type.HEADER ->
                    logInformation("Header clicked")
                EventRowInfo.Type.INVITATION ->
                    installInvitation(eventRowInfo.invitation)
                EventRowInfo.Type.EVENT ->
                    popFragmentOrOpenEvent(eventRowInfo.event)
                else -> {
                }
            }
        }
    }

    override fun viewVisible() {
        hideWatermark()
        if (shouldUpdateListOfInvitations()) {
            // The returned LiveData is discarded; the read happens only to trigger the repository
            // fetch.
            invitationsEvents
        }
    }

    override fun viewHidden() {
        restoreWatermarkEventually()
        startToTrackTimeInBackground()
    }

    override fun removeAccountClicked(account: MeDoc.AccountType) {
        // Synchronous removal, unlike the async call used for a 401 error.
        EventListHandlerImpl.removeAccount(account.id)
    }

    override fun removeEventClicked(eventToRemove: PrireRoEvent?) {
        eventToRemove?.let {

            EventListHandlerImpl.removePrireRoEvent(object : EventListHandler.EventListHandlerListener {
                override fun onEventPurged(eventPurged: PrireRoEvent) {
                    onEventRemoved(eventPurged)
                }
            }, it)
        }
    }

    override val eventsDataError: LiveData<EventListRepositoryError>
        get() = eventListRepository.fetchEventsDataError()

    override val installedEvents: LiveData<EventsData>
        get() = eventListRepository.fetchInstalledEventsData()

    override val invitationsEvents: LiveData<EventsData>
        get() = eventListRepository.fetchInvitationEventsData()

    override val eventListAction: SingleLiveEvent<EventListAction>
        get() = action

    @VisibleForTesting
    fun onEventRemoved(eventRemoved: PrireRoEvent) {
        // When no active event is left, the toolbar navigation is cleared and the current-event
        // view is shown before the row is removed.
        if (getActiveEvent() == null) {
            action.value = EventListAction(
                EventListActionType.CLEAR_TOOLBAR_NAVIGATION,
                null
            )
            action.value = EventListAction(EventListActionType.SHOW_CURRENT_EVENT, null)
        }
        action.value = EventListAction(EventListActionType.REMOVE_EVENT_ROW, eventRemoved)
    }

    @VisibleForTesting
    fun restoreWatermarkEventually() {
        // Built from the active event, which may be null.
        val watermarkViewModel = WatermarkViewModel(getActiveEvent())
        if (watermarkViewModel.state == WatermarkViewModel.WatermarkState.VISIBLE) {
            action.value =
                EventListAction(EventListActionType.SHOW_WATERMARK, null)
        }
    }

    @VisibleForTesting
    fun getActiveEvent(): PrireRoEvent? {
        return PrireRoApplication.getInstance().activeEvent
    }

    @VisibleForTesting
    fun purgeInstalledInvitationEvents(eventsData: EventsData) {
        EventListHandlerImpl.purgeInstalledInvitationEvents(object : EventListHandler.EventListHandlerListener {
            override fun onEventPurged(eventPurged: PrireRoEvent) {
                onEventRemoved(eventPurged)
            }
        }, eventsData)
    }

    @VisibleForTesting
    fun shouldUpdateListOfInvitations(): Boolean {
        updateTimeInBackground()
        // Order matters: the elapsed time is refreshed from the saved label first, then compared.
        return isMaxRefreshTimeExpired()
    }

    @VisibleForTesting
    fun startToTrackTimeInBackground() {
        TimeHelper.saveTimeLabel(TIME_IN_BACKGROUND_LABEL)
    }

    @VisibleForTesting
    fun updateTimeInBackground() {
        timeSpentInBackgroundInMillis = TimeHelper.removeTimeLabel(TIME_IN_BACKGROUND_LABEL)
    }

    @VisibleForTesting
    fun clearTimeInBackground() {
        TimeHelper.removeTimeLabel(TIME_IN_BACKGROUND_LABEL)
    }

    @VisibleForTesting
    fun isMaxRefreshTimeExpired(): Boolean {
        // The largest refresh delay over all accounts decides; zero means no refresh
        var seconds = 0L
        // Example: accounts with delays 0, 300 and 120 give 300 seconds.
        for (type in MeDoc.getCachedMeDocument().accounts.values) {
            if (type.maxRefreshDelayInSec > seconds) {
                seconds = type.maxRefreshDelayInSec
            }
        }

        // Zero when there are no accounts or every delay is zero or less; in that case invitations
        // are never refreshed on return.
        if (seconds == 0L) {
            return false
        }
        // Integer division truncates, so 299999 ms counts as 299 s and is not expired against 300,
        // while 300000 ms is.
        val timeSpentInBackgroundInSeconds: Long = timeSpentInBackgroundInMillis / 1000
        return timeSpentInBackgroundInSeconds >= seconds
    }

    @VisibleForTesting
    fun isActiveEvent(prireRoEvent: PrireRoEvent): Boolean {
        // Uses equals; a null active event never matches.
        return getActiveEvent() == prireRoEvent
    }

    @VisibleForTesting
    fun popFragmentOrOpenEvent(prireRoEvent: PrireRoEvent) {
        // Tapping the event that is already active just pops the fragment; any other event is
        // switched to.
        if (isActiveEvent(prireRoEvent)) {
            action.value = EventListAction(EventListActionType.POP_FRAGMENT, null)
        } else {
            action.value =
                EventListAction(EventListActionType.SWITCH_EVENT, prireRoEvent)
        }
    }

    @VisibleForTesting
    fun installInvitation(invitation: Invitation) {
        action.value =
            EventListAction(
                EventListActionType.INSTALL_INVITATION,
                invitation.actcode
            )
    }

    @VisibleForTesting
    fun installLandingEventEventually(
        accountId: String?,
        invitationResponse: InvitationResponse, bundle: Bundle?
    ) {
        // Every guard must pass: a non-empty landingEvent, a bundle whose "new_account" equals
        // this delivery's account id, and at least one invitation. For example, with "new_account"
        // set to "a1" and a delivery for account "a2", nothing happens.
        if (invitationResponse.landingEvent == null) return
        if (invitationResponse.landingEvent.isEmpty()) return
        if (bundle == null) return
        if (bundle.getString("new_account") == null)return
        if (bundle.getString("new_account") != accountId) return
        val invitations = invitationResponse.invitations
        if (invitations == null || invitations.isEmpty()) return

        // The saved landing eid comes from the first invitation, not from the landingEvent field.
        val landingEid = invitationResponse.invitations[0].eid
        saveLandingEvent(landingEid)
        installInvitation(invitationResponse.invitations[0])
        // Removing the key makes this one-shot: later deliveries with the same bundle stop at the
        // "new_account" guard.
        bundle.remove("new_account")
    }


    @VisibleForTesting
    fun hideInnerEvents(bundle: Bundle?, eventsRowInfo: HashSet<EventRowInfo>) {
        // Does nothing unless the bundle holds a serializable "params" entry, which must be a Map;
        // CouchTyper turns its "hide_inner_events" value into a Boolean.
        if (bundle?.getSerializable("params") != null) {
            val params = bundle.getSerializable("params") as Map<*, *>
            val hideInnerEvents: Boolean = CouchTyper.toBoolean(params["hide_inner_events"])
            if (hideInnerEvents) {
                // Drops the rows whose parent event is the event of a row of the set
                val iterator = eventsRowInfo.iterator()
                while (iterator.hasNext()) {
                    val eventToVerify = iterator.next()
                    if (eventToVerify.parentEvent != null) {
                        for (potentialParent in eventsRowInfo) {
                            // A row is dropped when its parentEvent equals the eventId of any
                            // row's event; rows with no event are skipped by the safe call.
                            if (eventToVerify.parentEvent == potentialParent.event?.eventId) {
                                // Removal goes through the outer iterator; break then leaves the
                                // inner loop, so the set is not read again after it changes.
                                iterator.remove()
                                break
                            }
                        }

                    }
                }
            }
        }
    }

    @VisibleForTesting
    fun hideWatermark() {
        action.value =
            EventListAction(EventListActionType.HIDE_WATERMARK, null)
    }

    @VisibleForTesting
    fun logInformation(message: String) {
        Timber.i(message)
    }

    companion object {
        /**
         * Key shared by saveTimeLabel and removeTimeLabel, which pairs a hide with the next
         * visible or construction.
         */
        const val TIME_IN_BACKGROUND_LABEL = "EventListInBackgroundTime"
    }
}

/*
 * Declares the event-list screen's contract: View lists the display operations, and Presenter
 * lists the inputs it accepts plus the observable streams it exposes. EventListPresenter
 * implements Presenter without holding a View reference. It reports work through eventListAction
 * and serves data through the LiveData properties. The Bundle passed with data deliveries can
 * carry the "params" and "new_account" entries that the presenter reads.
 */
package com.prirero.android.eventlist

import android.os.Bundle

import androidx.lifecycle.LiveData

import com.prirero.android.eventlist.data.EventListAction
import com.prirero.android.eventlist.data.EventListRepositoryError
import com.prirero.android.eventlist.data.EventRowInfo
import com.prirero.android.eventlist.data.EventsData
import com.prirero.android.eventlist.data.TPLError
import com.prirero.android.models.MeDoc
import com.prirero.android.models.PrireRoEvent

interface EventListContract {

    interface View {
        fun refreshEventList(eventsData: EventsData)
        fun showRefreshingProgress()
        fun hideRefreshingProgress()
        fun updateLayout(isListEmpty: Boolean)
        fun showErrorDialog(error: TPLError)
        fun switchEvent(prireRoEvent: PrireRoEvent)
        fun popFragmentEventually()
        fun installInvitationOrShowLegalRequirements(activationCode: String)
        fun removeEventRow(eventToRemove: PrireRoEvent)
        fun hideCurrentEvent()
        fun showCurrentEvent()
        fun clearToolbarNavigationIcon()
        fun showWatermark()
        fun hideWatermark()
    }

    interface Presenter {
        fun installedEventsDataReceived(eventsData: EventsData, bundle: Bundle?)
        fun invitationEventsDataReceived(eventsData: EventsData, bundle: Bundle?)
        /**
         * In the implementation, a 401 error code also removes an account, and every other code
         * only shows a dialog.
         */
        fun eventsDataErrorReceived(eventsDataError: EventListRepositoryError)
        fun eventItemClicked(eventRowInfo: EventRowInfo)
        fun viewVisible()
        fun viewHidden()
        fun removeAccountClicked(account: MeDoc.AccountType)
        /**
         * Takes a nullable event; the implementation ignores null.
         */
        fun removeEventClicked(eventToRemove: PrireRoEvent?)
        val eventListAction: SingleLiveEvent<EventListAction>
        val eventsDataError: LiveData<EventListRepositoryError>
        val installedEvents: LiveData<EventsData>
        /**
         * The implementation's getters call the repository fetch on every read, so reading one of
         * these properties starts a new fetch.
         */
        val invitationsEvents: LiveData<EventsData>
    }
}

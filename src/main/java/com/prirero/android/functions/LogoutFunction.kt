/*
 * Logs the user out of the active event. It hands the event to a removal task that also resets the
 * UI. If the event came from an invitation and a fragment is given, it revokes the invitation
 * token of every cached account that has one. Each successful revoke shows the event list and
 * broadcasts a request to close the navigation drawer. The invitation flag is read before removal,
 * so the check does not depend on what the removal leaves behind.
 */
package com.prirero.android.functions

import android.content.Context
import android.content.Intent
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.prirero.android.PrireRoApplication
import com.prirero.android.fragments.accounts.AccountsContract
import com.prirero.android.fragments.accounts.AccountsPresenter
import com.prirero.android.helpers.FragmentHelper
import com.prirero.android.models.MeDoc
import com.prirero.android.models.PrireRoEvent
import com.prirero.android.tasks.RemoveEventTask
import timber.log.Timber

class LogoutFunction : PrireRoFunction() {

    public override fun execute(fragmentReference: Fragment?) {
        val activeEvent = activeEvent
        // No active event counts as not from an invitation, so nothing is revoked.
        val eventFromInvitation = activeEvent?.isInvitation ?: false

        removeActiveEvent()

        // Revoking needs the fragment's activity (its lifecycle and, on success, its context and
        // fragment manager), so without a fragment only the removal happens. The activity outlives
        // the screen that the removal's UI reset takes away, so the answer still arrives.
        if (eventFromInvitation && fragmentReference != null) {
            val activity = fragmentReference.requireActivity()
            val accountsPresenter = AccountsPresenter(activity)
            // The same listener goes with every account revoked, so its callbacks can run once per
            // account that has a token.
            revokeInvitationToken(
                accountsPresenter,
                object : AccountsContract.RevokeInvitationListener {
                    override fun onRevokeSuccess() {
                        showEventList(activity, activity.supportFragmentManager)
                    }

                    // Errors are only logged: the event list is not shown and no retry is made.
                    override fun onRevokeError(errorResId: Int?) {
                        Timber.w("Revoke invitation token error: $errorResId")
                    }
                })
        }
    }

    /**
     * Read from the application singleton on every access, never cached here.
     */
    @VisibleForTesting
    val activeEvent: PrireRoEvent?
        get() = PrireRoApplication.getInstance().activeEvent

    @VisibleForTesting
    fun getRemoveEventTask(): RemoveEventTask.RemoveEventAndResetUiTask {
        return RemoveEventTask.RemoveEventAndResetUiTask()
    }

    @VisibleForTesting
    fun removeActiveEvent() {
        // The task is created even when there is no active event, but it runs only when one
        // exists.
        val removeEventTask = getRemoveEventTask()
        activeEvent?.let { event ->
            removeEventTask.safelyExecute(event)
        }
    }

    @VisibleForTesting
    fun getAccounts(): Map<String, MeDoc.AccountType> {
        // Accounts come from the cached me document, not from a fresh request.
        return MeDoc.getCachedMeDocument().accounts
    }

    @VisibleForTesting
    fun revokeInvitationToken(
        accountsPresenter: AccountsContract.Presenter,
        revokeInvitationListener: AccountsContract.RevokeInvitationListener
    ) {
        // Keys are ignored. With no accounts, or none with a token, no revoke starts and neither
        // listener callback ever runs.
        getAccounts().forEach { (_, account) ->
            if (!account.token.isNullOrEmpty()) {
                accountsPresenter.revokeInvitationToken(account, revokeInvitationListener)
            }
        }
    }

    @VisibleForTesting
    fun showEventList(context: Context?, fragmentManager: FragmentManager?) {
        // With either argument null nothing happens: no fragment is added and no broadcast is
        // sent.
        if (context != null && fragmentManager != null) {
            FragmentHelper.addEventListFragment(fragmentManager, parameters)
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("PrireRo#CloseNavDrawer"))
        }
    }
}

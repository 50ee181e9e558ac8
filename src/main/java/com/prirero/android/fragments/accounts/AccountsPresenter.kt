/*
 * Removes an account from the stored MeDoc and revokes that account's invitation token, reporting
 * revoke results to an optional listener. removeAccountClicked loads the MeDoc, deletes the
 * account by id, starts the revoke, then saves the MeDoc. Each revoke's LiveData is paired with
 * its listener and observed through one shared observer tied to the lifecycle owner.
 */
package com.prirero.android.fragments.accounts

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations

import com.prirero.android.activation.DsPublicLoginExtraResponse
import com.prirero.android.models.MeDoc
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.DataModelsHolder

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import timber.log.Timber

class AccountsPresenter(
    private val lifecycleOwner: LifecycleOwner
) : AccountsContract.Presenter {

    @VisibleForTesting
    fun getMeDoc(): Single<MeDoc> = MeDoc.get()

    override fun removeAccountClicked(account: MeDoc.AccountType) {
        // The revoke starts inside doOnSuccess, before save runs, so it is requested even if
        // saving later fails; load or save errors are only logged.
        getMeDoc().doOnSuccess { meDoc ->
            removeAccountFromTheMeDoc(meDoc, account)

            //- no need to observe
            revokeInvitationToken(account,null)
        }.flatMapCompletable(MeDoc::save)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({}, { Timber.e(it) })
    }

    @VisibleForTesting
    fun removeAccountFromTheMeDoc(meDoc: MeDoc, account: MeDoc.AccountType) {
        meDoc.accounts.remove(account.id)
    }
    override fun revokeInvitationToken(account: MeDoc.AccountType, revokeInvitationListener: AccountsContract.RevokeInvitationListener?) {
        // Pairing each emission with its listener lets the single shared observer route results
        // back to whoever started this revoke; every call adds a new observation.
        Transformations.map(DataModelsHolder.accountDataModel.revokeTokenInvitation(account.token)) { Pair(revokeInvitationListener, it) }.observe(lifecycleOwner, revokeInvitationTokenObserver)
    }

private val revokeInvitationTokenObserver: Observer<Pair<AccountsContract.RevokeInvitationListener?, NetworkResult<DsPublicLoginExtraResponse>>> by lazy {
    object: Observer<Pair<AccountsContract.RevokeInvitationListener?, NetworkResult<DsPublicLoginExtraResponse>>> {
        override fun onChanged(it: Pair<AccountsContract.RevokeInvitationListener?, NetworkResult<DsPublicLoginExtraResponse>>) {
            // Loading is only logged, and with a null listener, as passed from
            // removeAccountClicked, success and error are only logged too.
            when (val result = it.second) {
                is NetworkResult.Success -> {
                    it.first?.onRevokeSuccess()
                }
                is NetworkResult.Error -> {
                    Timber.e(result.exception)
                    it.first?.onRevokeError(result.httpCode)
                }
                is NetworkResult.Loading -> {
                    Timber.i("revoking invitation token...")
                }
            }
        }
    }
}
}

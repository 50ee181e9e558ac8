/*
 * Declares the presenter operations for removing an account and revoking its invitation token,
 * plus the callback reporting the revoke outcome.
 */
package com.prirero.android.fragments.accounts

import com.prirero.android.models.MeDoc

interface AccountsContract {

    interface Presenter {

        fun removeAccountClicked(account: MeDoc.AccountType)

        fun revokeInvitationToken(account: MeDoc.AccountType, revokeInvitationListener: RevokeInvitationListener?)
    }

    interface RevokeInvitationListener {

        fun onRevokeSuccess()

        fun onRevokeError(errorCode: Int?)
    }
}

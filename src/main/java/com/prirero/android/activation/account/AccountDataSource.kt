/*
 * Declares the network calls behind AccountDataModel; each takes the RemoteUrlLoader of its
 * endpoint and returns a LiveData of NetworkResult. The results allow a null payload, and
 * checkExists and signUp also allow a null result; AccountDataModel turns both cases into Errors
 * before screens see them.
 */
package com.prirero.android.activation.account

import androidx.lifecycle.LiveData
import com.prirero.android.activation.DsPublicLoginExtraResponse
import com.prirero.android.activation.data.EmailPinRequestData
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.models.result.NetworkResult

/**
 * The directory service's account calls. Each emits Loading, then one Success or Error.
 */
interface AccountDataSource {

    fun checkExists(remoteUrlLoader: RemoteUrlLoader, email: String, appSchemeId: String,
                    appBranding: String): LiveData<out NetworkResult<DsPrireRoAccountExistsResponse?>?>

    /**
     * AccountDataModel answers null or empty tokens itself, so the token passed here is non-empty
     * when it comes from that model.
     */
    fun revokeTokenInvitation(remoteUrlLoader: RemoteUrlLoader, token: String): LiveData<out NetworkResult<DsPublicLoginExtraResponse?>>

    fun signIn(remoteUrlLoader: RemoteUrlLoader, email: String, password: String, branding: String,
               scheme: String): LiveData<out NetworkResult<DsInvitationTokenResponse?>>

    fun signUp(remoteUrlLoader: RemoteUrlLoader, email: String, password: String, branding: String,
               scheme: String): LiveData<out NetworkResult<DsAccountLoginSignUpResponse?>?>

    fun validateTokenInvitation(remoteUrlLoader: RemoteUrlLoader, emailPinRequestData: EmailPinRequestData,
                                pageIndex: Int): LiveData<out NetworkResult<DsInvitationTokenResponse?>>
}

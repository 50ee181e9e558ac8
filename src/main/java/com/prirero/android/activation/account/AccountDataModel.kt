/*
 * Wraps each account call of the data source. For each call it builds the RemoteUrlLoader for that
 * call's endpoint constant, passes the arguments on, and feeds the source's LiveData through
 * nonNull. nonNull re-emits every update as a NetworkResult whose Success holds non-null data. A
 * null update or a Success with null data becomes an Error, an Error passes through unchanged, and
 * any other result becomes Loading. revokeTokenInvitation checks its token first and does not
 * reach the data source when the token is null or empty.
 */
package com.prirero.android.activation.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.prirero.android.activation.DsPublicLoginExtraResponse
import com.prirero.android.activation.data.EmailPinRequestData
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.BaseNetworkDataSource

/**
 * The account calls the activation screens make, each against its directory service URL. A
 * Success without data becomes an Error, so observers get the data they expect.
 */
class AccountDataModel<T : AccountDataSource>(private val dataSource: T) {

    fun checkExists(email: String, appSchemeId: String, branding: String): LiveData<NetworkResult<DsPrireRoAccountExistsResponse>> =
            nonNull(dataSource.checkExists(RemoteUrlLoader(BaseNetworkDataSource.API_CHECK_EXISTS), email, appSchemeId, branding))

    fun signIn(email: String, password: String, branding: String, scheme: String): LiveData<NetworkResult<DsInvitationTokenResponse>> =
            nonNull(dataSource.signIn(RemoteUrlLoader(BaseNetworkDataSource.API_SIGNIN), email, password, branding, scheme))

    fun signUp(email: String, password: String, branding: String, scheme: String): LiveData<NetworkResult<DsAccountLoginSignUpResponse>> =
            nonNull(dataSource.signUp(RemoteUrlLoader(BaseNetworkDataSource.API_SIGNUP), email, password, branding, scheme))

    fun validateTokenInvitation(data: EmailPinRequestData, pageIndex: Int): LiveData<NetworkResult<DsInvitationTokenResponse>> =
            nonNull(dataSource.validateTokenInvitation(RemoteUrlLoader(BaseNetworkDataSource.API_TOKEN_VALIDATE), data, pageIndex))

    /**
     * An account without a token has nothing to revoke: that is an Error at once.
     */
    fun revokeTokenInvitation(token: String?): LiveData<NetworkResult<DsPublicLoginExtraResponse>> {
        // Both null and "" count as no token. The returned LiveData already holds the Error, so an
        // observer attached later still receives it as the latest value.
        if (token.isNullOrEmpty()) {
            return MediatorLiveData<NetworkResult<DsPublicLoginExtraResponse>>().apply {
                value = NetworkResult.Error(IllegalArgumentException("No token to revoke"))
            }
        }
        return nonNull(dataSource.revokeTokenInvitation(RemoteUrlLoader(BaseNetworkDataSource.API_TOKEN_REVOKE), token))
    }

    /**
     * The MediatorLiveData observes source only while it has an active observer of its own, so
     * nothing is mapped until the caller observes the result. Example: Success(null) from signIn
     * reaches observers as Error("Empty response"), and Success(token) as a new Success(token).
     */
    private fun <R> nonNull(source: LiveData<out NetworkResult<R?>?>): LiveData<NetworkResult<R>> =
            MediatorLiveData<NetworkResult<R>>().apply {
                addSource(source) { result ->
                    value = when (result) {
                        null -> NetworkResult.Error(IllegalStateException("No result"))
                        is NetworkResult.Success -> result.data?.let { NetworkResult.Success(it) }
                                ?: NetworkResult.Error(IllegalStateException("Empty response"))
                        is NetworkResult.Error -> result
                        else -> NetworkResult.Loading
                    }
                }
            }
}

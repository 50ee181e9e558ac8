/*
 * Wraps a PasswordDataSource so each password call goes to its fixed endpoint. Each method builds
 * a RemoteUrlLoader from the matching BaseNetworkDataSource constant and passes the caller's
 * values through. The source declares its LiveData with a covariant element type, so each method
 * casts it to the exact response type, hence the suppressed unchecked casts.
 */
package com.prirero.android.activation.password

import androidx.lifecycle.LiveData
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.BaseNetworkDataSource

/**
 * The password calls the activation screens make, each against its directory service URL.
 */
class PasswordDataModel<T : PasswordDataSource>(private val dataSource: T) {

    /**
     * The cast changes only the declared type and converts nothing, so the source has to emit this
     * response type.
     */
    @Suppress("UNCHECKED_CAST")
    fun checkPasswordStrength(password: String): LiveData<NetworkResult<DsAccountLoginPasswordCheckResponse>> =
            dataSource.checkPasswordStrength(RemoteUrlLoader(BaseNetworkDataSource.API_PASSWORD_CHECK), password)
                    as LiveData<NetworkResult<DsAccountLoginPasswordCheckResponse>>

    @Suppress("UNCHECKED_CAST")
    fun resetPassword(email: String, appSchemeId: String, branding: String): LiveData<NetworkResult<DsAccountLoginPasswordRecoveryResponse>> =
            dataSource.resetPassword(RemoteUrlLoader(BaseNetworkDataSource.API_PASSWORD_RESET), email, appSchemeId, branding)
                    as LiveData<NetworkResult<DsAccountLoginPasswordRecoveryResponse>>

    @Suppress("UNCHECKED_CAST")
    fun changePassword(token: String, newPassword: String): LiveData<NetworkResult<DsAccountLoginRecoveryResponse>> =
            dataSource.changePassword(RemoteUrlLoader(BaseNetworkDataSource.API_PASSWORD_CHANGE), token, newPassword)
                    as LiveData<NetworkResult<DsAccountLoginRecoveryResponse>>
}

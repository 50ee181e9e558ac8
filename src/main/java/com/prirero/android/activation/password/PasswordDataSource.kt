/*
 * Declares the three password requests. Each takes the RemoteUrlLoader naming its endpoint plus
 * the values to send, and returns LiveData with a covariant element type, so an implementation may
 * return LiveData of a NetworkResult subtype.
 */
package com.prirero.android.activation.password

import androidx.lifecycle.LiveData
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.models.result.NetworkResult

/**
 * The directory service's password calls. Each emits Loading, then one Success or Error.
 */
interface PasswordDataSource {

    fun checkPasswordStrength(remoteUrlLoader: RemoteUrlLoader, password: String): LiveData<out NetworkResult<DsAccountLoginPasswordCheckResponse>>

    fun resetPassword(remoteUrlLoader: RemoteUrlLoader, email: String, appSchemeId: String,
                      appBranding: String): LiveData<out NetworkResult<DsAccountLoginPasswordRecoveryResponse>>

    fun changePassword(remoteUrlLoader: RemoteUrlLoader, token: String, newPassword: String): LiveData<out NetworkResult<DsAccountLoginRecoveryResponse>>
}

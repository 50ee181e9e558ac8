/*
 * Exposes password-strength checks, password-reset requests and password changes as LiveData that
 * observers watch while the network call runs. Each public method follows the same path: on
 * uiDispatcher it posts Loading, then on ioDispatcher it builds a POST body map and hands it to
 * the given RemoteUrlLoader. It executes the request and passes the response with a matching
 * parser to the inherited handleResponse. The parsed value becomes Success; any Throwable becomes
 * Error carrying the HTTP code when a response exists. The request builders share no state, so
 * calls are independent.
 */
package com.prirero.android.activation.password

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.BaseNetworkDataSource
import com.prirero.android.utils.ObjectMapperFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Defaults put result updates on the main thread and network work on the IO pool; other
 * dispatchers can be passed in place of either.
 */
class PasswordNetworkDataSource(
    uiDispatcher: CoroutineDispatcher = Dispatchers.Main,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseNetworkDataSource(uiDispatcher, ioDispatcher), PasswordDataSource {

    /**
     * Each parser reads the whole body into a byte array and maps it with the shared ObjectMapper
     * into one response type; mapping failures throw and end up as NetworkResult.Error.
     */
    private fun parseDsAccountLoginPasswordCheckResponse(responseBody: ResponseBody): DsAccountLoginPasswordCheckResponse =
        ObjectMapperFactory.getObjectMapper()
            .readValue(responseBody.bytes(), DsAccountLoginPasswordCheckResponse::class.java)


    private fun parseDsAccountLoginPasswordRecoveryResponse(responseBody: ResponseBody): DsAccountLoginPasswordRecoveryResponse =
        ObjectMapperFactory.getObjectMapper()
            .readValue(responseBody.bytes(), DsAccountLoginPasswordRecoveryResponse::class.java)

    private fun parseDsAccountLoginRecoveryResponse(responseBody: ResponseBody): DsAccountLoginRecoveryResponse =
        ObjectMapperFactory.getObjectMapper()
            .readValue(responseBody.bytes(), DsAccountLoginRecoveryResponse::class.java)

    /**
     * Posts Loading, then later either Success with the parsed check response or Error.
     */
    override fun checkPasswordStrength(remoteUrlLoader: RemoteUrlLoader, password: String): LiveData<out NetworkResult<DsAccountLoginPasswordCheckResponse>> {
        val result = MutableLiveData<NetworkResult<DsAccountLoginPasswordCheckResponse>>()
        CoroutineScope(uiDispatcher).launch {
            // LiveData.value must be set on the main thread, so Loading is set here before
            // switching threads and observers see it before any result.
            result.value = NetworkResult.Loading
            // withContext suspends until the IO block finishes, and its value is assigned back on
            // uiDispatcher.
            result.value = withContext(ioDispatcher) {
                var response: Response? = null
                try {
                    val request = buildCheckPasswordStrength(remoteUrlLoader, password)
                    response = remoteUrlLoader.execute(request)
                    val finalResult = handleResponse(response, ::parseDsAccountLoginPasswordCheckResponse)
                    NetworkResult.Success(finalResult)
                } catch (error: Throwable) {
                    // response is still null when building or executing threw, so the code is
                    // null; once execute returned, the HTTP code is kept even if parsing failed.
                    NetworkResult.Error(error, response?.code())
                }
            }
        }
        // Returns at once; Loading and the final result arrive later through the coroutine.
        return result
    }

    /**
     * Same flow as checkPasswordStrength, sending email, branding and scheme and parsing a
     * recovery response.
     */
    override fun resetPassword(remoteUrlLoader: RemoteUrlLoader, email: String, appSchemeId: String, appBranding: String): LiveData<out NetworkResult<DsAccountLoginPasswordRecoveryResponse>> {
        val result = MutableLiveData<NetworkResult<DsAccountLoginPasswordRecoveryResponse>>()
        CoroutineScope(uiDispatcher).launch {
            result.value = NetworkResult.Loading
            result.value = withContext(ioDispatcher) {
                var response: Response? = null
                try {
                    val request = buildResetPassword(remoteUrlLoader, email, appSchemeId, appBranding)
                    response = remoteUrlLoader.execute(request)
                    val finalResult = handleResponse(response, ::parseDsAccountLoginPasswordRecoveryResponse)
                    NetworkResult.Success(finalResult)
                } catch (error: Throwable) {
                    NetworkResult.Error(error, response?.code())
                }
            }
        }
        return result
    }

    /**
     * Same flow, sending the token and new password and parsing a DsAccountLoginRecoveryResponse.
     */
    override fun changePassword(remoteUrlLoader: RemoteUrlLoader, token: String, newPassword: String): LiveData<out NetworkResult<DsAccountLoginRecoveryResponse>> {
        val result = MutableLiveData<NetworkResult<DsAccountLoginRecoveryResponse>>()
        CoroutineScope(uiDispatcher).launch {
            result.value = NetworkResult.Loading
            result.value = withContext(ioDispatcher) {
                var response: Response? = null
                try {
                    val request = buildChangePassword(remoteUrlLoader, token, newPassword)
                    response = remoteUrlLoader.execute(request)
                    val finalResult = handleResponse(response, ::parseDsAccountLoginRecoveryResponse)
                    NetworkResult.Success(finalResult)
                } catch (error: Throwable) {
                    NetworkResult.Error(error, response?.code())
                }
            }
        }
        return result
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun buildCheckPasswordStrength(remoteUrlLoader: RemoteUrlLoader, password: String): Request {
        // The endpoint comes from remoteUrlLoader; only the body is chosen here.
        val body = mutableMapOf("password" to password)
        return remoteUrlLoader.buildPostRequest(body)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun buildResetPassword(remoteUrlLoader: RemoteUrlLoader, email: String, appSchemeId: String, appBranding: String): Request {
        // Map keys are the body field names, so appSchemeId is sent as "scheme" and appBranding as
        // "branding".
        val body = mutableMapOf("email" to email, "branding" to appBranding, "scheme" to appSchemeId)
        return remoteUrlLoader.buildPostRequest(body)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun buildChangePassword(remoteUrlLoader: RemoteUrlLoader, token: String, newPassword: String): Request {
        // The new password is sent under the key "newPassword" next to the token.
        val body = mutableMapOf("token" to token, "newPassword" to newPassword)
        return remoteUrlLoader.buildPostRequest(body)
    }


}

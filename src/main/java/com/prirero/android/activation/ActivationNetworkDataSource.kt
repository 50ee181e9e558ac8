/*
 * Sends activation-related HTTP POST requests and returns the results either as LiveData or as an
 * RxJava Single. The two LiveData methods share one private helper. It builds branding and device
 * headers, prefixes relative endpoints with the directory service URL, posts on ioDispatcher, and
 * maps the body through a parser that the caller passes in. The Single path enqueues a request and
 * passes the callback outcome to the observer. Both paths decode the body through the inherited
 * handleResponse.
 */
package com.prirero.android.activation

import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prirero.android.PrireRoApplication
import com.prirero.android.activation.data.TplInvitationResponse
import com.prirero.android.activation.publicapplogin.PublicActivationCode
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.helpers.DeviceHelper
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.BaseNetworkDataSource
import com.prirero.android.utils.ObjectMapperFactory
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposables
import java.io.IOException
import java.net.MalformedURLException
import java.nio.charset.CharacterCodingException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody
import timber.log.Timber

class ActivationNetworkDataSource : BaseNetworkDataSource() {

    /**
     * Observers see Loading first, then exactly one Success or Error. Any Throwable thrown by the
     * request, handleResponse or the parser becomes Error.
     */
    private fun <T> getActivationResponse(endpoint: String, params: Map<String, String>, parse: (ResponseBody) -> T): LiveData<out NetworkResult<T>> {
        return MutableLiveData<NetworkResult<T>>().apply {
            // The request runs in a coroutine so the LiveData can be returned at once
            CoroutineScope(uiDispatcher).launch {
                val headers: Map<String, String> =
                    mapOf("Accept" to "application/json",
                        "Content-Type" to "application/json",
                        "branding" to PrireRoApplication.getInstance().appBranding,
                        "scheme" to PrireRoApplication.getInstance().appSchemeId,
                        "language" to DeviceHelper.getSystemIso639Language(),
                        "deviceId" to PrireRoApplication.getInstance().deviceUdid
                    )
                val loader = RemoteUrlLoader(transformEndPointIfRelative(endpoint), headers)

                val queryHeaders = mapOf("localip" to NetworkHelper.getIpAddress())

                // The value is assigned directly instead of posted. This relies on the coroutine
                // running on uiDispatcher, and withContext resumes there before the second
                // assignment.
                this@apply.value = NetworkResult.Loading

                this@apply.value = withContext(ioDispatcher) {
                    // The response is declared outside the try so the catch can still report its
                    // HTTP code when decoding fails after a reply arrived. If the post itself
                    // throws, it stays null and the code is null.
                    var response: Response? = null
                    try {
                        response = loader.postWithQueryParams(params, queryHeaders)

                        NetworkResult.Success(handleResponse(response, parse))
                    } catch (t: Throwable) {
                        NetworkResult.Error(t, response?.code())
                    }
                }
            }
        }
    }

    private fun parseDsPublicLoginExtraResponse(responseBody: ResponseBody): DsPublicLoginExtraResponse =
        ObjectMapperFactory.getObjectMapper().readValue(
            responseBody.byteStream(),
            DsPublicLoginExtraResponse::class.java
        )

    private fun parseTplInvitationResponse(responseBody: ResponseBody): TplInvitationResponse =
        ObjectMapperFactory.getObjectMapper().readValue(
            responseBody.byteStream(),
            TplInvitationResponse::class.java
        )

    private fun transformEndPointIfRelative(endpoint: String): String =
        if (endpoint.startsWith(HTTP_PREFIX) || endpoint.startsWith(HTTPS_PREFIX))
            endpoint
        else {
            DirectoryService.getDirectoryServiceUrl() + endpoint
        }

    /**
     * Each subscription builds a new loader and sends a new request.
     */
    fun getPublicActivationCode(publicAppUrl: String): Single<String> {
        return object : Single<String>() {
            override fun subscribeActual(observer: SingleObserver<in String>) {
                // For example, the locale "en_US" becomes the header value "en-US".
                val lang: String = Locale.getDefault().toString().replace('_', '-')
                val headers = mapOf("Accept-Language" to lang)

                val loader = RemoteUrlLoader(publicAppUrl, headers)

                observer.onSubscribe(Disposables.empty())
                try {
                    // Transport failures arrive in onFailure. Errors while decoding inside
                    // onResponse are caught there, so the observer still gets a single terminal
                    // signal.
                    loader.postEnqueued(null, null, object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            observer.onError(e)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            try {
                                val parsed: PublicActivationCode =
                                    handleResponse(response, ::parsePublicActivationCode)
                                // A reply that parses but carries an empty code is treated as an
                                // error, not a success.
                                if (parsed.code.isNotEmpty()) observer.onSuccess(parsed.code) else observer.onError(Throwable("Public activation code is empty!"))
                            } catch (throwable: Throwable) {
                                observer.onError(throwable)
                            }
                        }
                    })
                } catch (e: MalformedURLException) {
                    // Only these two exception types are caught while the request is being set up.
                    // Any other exception thrown here escapes subscribeActual.
                    Timber.e(e)
                    observer.onError(e)
                } catch (e: CharacterCodingException) {
                    Timber.e(e)
                    observer.onError(e)
                }
            }
        }
    }

    /**
     * This is the helper bound to the DsPublicLoginExtraResponse parser.
     */
    fun getPublicActivationResponse(
        endpoint: String,
        params: Map<String, String>
    ): LiveData<out NetworkResult<DsPublicLoginExtraResponse>> {
        return getActivationResponse(
            endpoint,
            params,
            this::parseDsPublicLoginExtraResponse
        )
    }

    /**
     * This is the same helper bound to the TplInvitationResponse parser.
     */
    fun getThirdPartyActivationResponse(
        endpoint: String,
        params: Map<String, String>
    ): LiveData<out NetworkResult<TplInvitationResponse>> {
        return getActivationResponse(
            endpoint,
            params,
            this::parseTplInvitationResponse
        )
    }

    /**
     * Unlike the stream-based parsers above, this reads the whole body into a String first, which
     * is a blocking read.
     */
    @WorkerThread
    @VisibleForTesting
    fun parsePublicActivationCode(responseBody: ResponseBody): PublicActivationCode =
        ObjectMapperFactory.getObjectMapper().readValue(
            responseBody.string(),
            PublicActivationCode::class.java
        )

    /**
     * These two prefixes alone decide whether an endpoint is already absolute.
     */
    companion object {
        private const val HTTP_PREFIX: String = "http://"
        private const val HTTPS_PREFIX: String = "https://"
    }

}

/*
 * Runs the account network calls (existence check, sign-in, sign-up, and revoking or validating an
 * invitation token) and reports each one as a LiveData of NetworkResult. Each public call builds
 * an OkHttp Request through a build helper and the caller's RemoteUrlLoader. It then launches a
 * coroutine on the UI dispatcher that posts Loading, executes and parses on the IO dispatcher, and
 * finally posts Success or Error back on the UI dispatcher. Bodies are decoded by the private
 * parse functions through handleResponse. The validation call also passes a failure handler so
 * that an error body can become a ServiceErrorInfo.
 */
package com.prirero.android.activation.account

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prirero.android.activation.DsPublicLoginExtraResponse
import com.prirero.android.activation.data.EmailPinRequestData
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.dto.ServiceErrorInfo
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.BaseNetworkDataSource
import com.prirero.android.utils.ObjectMapperFactory

import java.io.IOException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Both dispatchers are handed to the base class and read back as uiDispatcher and ioDispatcher;
 * the default Main and IO can be replaced through the constructor.
 */
class AccountNetworkDataSource(
  uiDispatcher: CoroutineDispatcher = Dispatchers.Main,
  ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseNetworkDataSource(uiDispatcher, ioDispatcher), AccountDataSource {

  /**
   * Returns its LiveData at once, before any network work. An observer first sees Loading, then
   * exactly one Success or Error.
   */
  override fun checkExists(
    remoteUrlLoader: RemoteUrlLoader,
    email: String,
    appSchemeId: String,
    appBranding: String
  ): LiveData<out NetworkResult<DsPrireRoAccountExistsResponse?>?> {
    val liveData = MutableLiveData<NetworkResult<DsPrireRoAccountExistsResponse?>?>()

    // The scope is created per call and is not tied to any lifecycle, so the request runs to
    // completion even if nothing observes the LiveData.
    CoroutineScope(uiDispatcher).launch {
      // LiveData.value may only be set on the main thread, which is why both assignments happen on
      // uiDispatcher and never inside the IO block.
      liveData.value = NetworkResult.Loading
      val result = withContext(ioDispatcher) {
        // Declared outside the try so the catch can report the HTTP code when execution succeeded
        // but parsing failed. If execute itself throws, the code reported is null.
        var response: Response? = null
        return@withContext try {
          response = remoteUrlLoader.execute(
            buildCheckExistsRequest(
              remoteUrlLoader, 
              email, 
              appSchemeId, 
              appBranding
            )
          )
          // The wrapped value is whatever handleResponse returns, so a Success may carry null, as
          // the nullable type argument allows.
          NetworkResult.Success(handleResponse(response, this@AccountNetworkDataSource::parseDsPrireRoAccountExistsResponse))
        } catch (e: Throwable) {
          // Catching Throwable turns every failure, including parse errors from the mapper, into
          // an Error value rather than letting it escape the coroutine.
          NetworkResult.Error(e, response?.code())
        }
      }
      liveData.value = result
    }

    return liveData
  }

  /**
   * Posts the token and decodes a DsPublicLoginExtraResponse; otherwise it follows the same
   * Loading, IO, result sequence as checkExists.
   */
  override fun revokeTokenInvitation(
    remoteUrlLoader: RemoteUrlLoader,
    token: String
  ): LiveData<out NetworkResult<DsPublicLoginExtraResponse?>> {
    val liveData = MutableLiveData<NetworkResult<DsPublicLoginExtraResponse?>>()

    CoroutineScope(uiDispatcher).launch {
      liveData.value = NetworkResult.Loading
      val result = withContext(ioDispatcher) {
        var response: Response? = null
        return@withContext try {
          response = remoteUrlLoader.execute(buildRevokeTokenInvitation(remoteUrlLoader, token))
          NetworkResult.Success(
            handleResponse(
              response,
              this@AccountNetworkDataSource::parseDsPublicLoginExtraResponse
            )
          )
        } catch (e: Throwable) {
          NetworkResult.Error(e, response?.code())
        }
      }
      liveData.value = result
    }

    return liveData
  }

  /**
   * Sends the same fields as signUp; only the expected response type differs.
   */
  override fun signIn(
    remoteUrlLoader: RemoteUrlLoader,
    email: String,
    password: String,
    branding: String,
    scheme: String
  ): LiveData<out NetworkResult<DsInvitationTokenResponse?>> {
    val liveData = MutableLiveData<NetworkResult<DsInvitationTokenResponse?>>()

    CoroutineScope(uiDispatcher).launch {
      liveData.value = NetworkResult.Loading
      val result = withContext(ioDispatcher) {
        var response: Response? = null
        return@withContext try {
          response = remoteUrlLoader.execute(
            buildSignInRequest(
              remoteUrlLoader, 
              email, 
              password, 
              branding, 
              scheme
            )
          )
          NetworkResult.Success(
            handleResponse(
              response,
              this@AccountNetworkDataSource::parseDsInvitationTokenResponse
            )
          )
        } catch (e: Throwable) {
          NetworkResult.Error(e, response?.code())
        }
      }
      liveData.value = result
    }

    return liveData
  }

  /**
   * Unlike signIn, the result is decoded as DsAccountLoginSignUpResponse.
   */
  override fun signUp(
    remoteUrlLoader: RemoteUrlLoader,
    email: String,
    password: String,
    branding: String,
    scheme: String
  ): LiveData<out NetworkResult<DsAccountLoginSignUpResponse?>?> {
    val liveData = MutableLiveData<NetworkResult<DsAccountLoginSignUpResponse?>?>()

    CoroutineScope(uiDispatcher).launch {
      liveData.value = NetworkResult.Loading
      val result = withContext(ioDispatcher) {
        var response: Response? = null
        return@withContext try {
          response = remoteUrlLoader.execute(
            buildSignUpRequest(
              remoteUrlLoader, 
              email, 
              password, 
              branding, 
              scheme
            )
          )
          NetworkResult.Success(
            handleResponse(
              response,
              this@AccountNetworkDataSource::parseDsAccountLoginSignUpResponse
            )
          )
        } catch (e: Throwable) {
          NetworkResult.Error(e, response?.code())
        }
      }
      liveData.value = result
    }

    return liveData
  }

  /**
   * pageIndex travels as the "page" field of the request body.
   */
  override fun validateTokenInvitation(
    remoteUrlLoader: RemoteUrlLoader,
    emailPinRequestData: EmailPinRequestData,
    pageIndex: Int
  ): LiveData<out NetworkResult<DsInvitationTokenResponse?>> {
    val liveData = MutableLiveData<NetworkResult<DsInvitationTokenResponse?>>()

    CoroutineScope(uiDispatcher).launch {
      liveData.value = NetworkResult.Loading
      val result = withContext(ioDispatcher) {
        var response: Response? = null
        return@withContext try {
          response = remoteUrlLoader.execute(
            buildValidateTokenInvitation(
              remoteUrlLoader,
              emailPinRequestData,
              pageIndex
            )
          )
          // A failed validation yields the parsed ServiceErrorInfo instead of a token response
          when (val result = handleResponse(
            response,
            this@AccountNetworkDataSource::parseDsInvitationTokenResponse,
            this@AccountNetworkDataSource::handleFailedTokenValidation
          )) {
            // Three of the four branches build an Error. A null result or an unexpected type falls
            // back to the HTTP status message and code, while a ServiceErrorInfo reports the
            // server's own errorText and errorCode instead of the HTTP code.
            null -> NetworkResult.Error(Exception(response.message()), response.code())
            is DsInvitationTokenResponse -> NetworkResult.Success(result)
            is ServiceErrorInfo -> NetworkResult.Error(Exception(result.errorText), result.errorCode)
            else -> NetworkResult.Error(Exception(response.message()), response.code())
          }
        } catch (e: Throwable) {
          NetworkResult.Error(e, response?.code())
        }
      }
      liveData.value = result
    }

    return liveData
  }

  /**
   * Serves as the failure handler passed to handleResponse and receives the whole Response. A
   * missing body yields null, which the caller maps to an Error built from the HTTP status.
   */
  @Throws(IOException::class)
  private fun handleFailedTokenValidation(response: Response): ServiceErrorInfo? {
    return response.body()?.let { parseServiceErrorInfo(it) }
  }

  @Throws(IOException::class)
  private fun parseDsInvitationTokenResponse(responseBody: ResponseBody): DsInvitationTokenResponse {
    val objectMapper = ObjectMapperFactory.getObjectMapper()
    // bytes() reads the entire body into memory and consumes it, and an OkHttp body can be read
    // only once, so each response can go through only one parse function.
    return objectMapper.readValue(responseBody.bytes(), DsInvitationTokenResponse::class.java)
  }

  @Throws(IOException::class)
  private fun parseDsPublicLoginExtraResponse(responseBody: ResponseBody): DsPublicLoginExtraResponse {
    val objectMapper = ObjectMapperFactory.getObjectMapper()
    return objectMapper.readValue(responseBody.bytes(), DsPublicLoginExtraResponse::class.java)
  }

  @Throws(IOException::class)
  private fun parseDsAccountLoginSignUpResponse(responseBody: ResponseBody): DsAccountLoginSignUpResponse {
    val objectMapper = ObjectMapperFactory.getObjectMapper()
    return objectMapper.readValue(responseBody.bytes(), DsAccountLoginSignUpResponse::class.java)
  }

  @Throws(IOException::class)
  private fun parseDsPrireRoAccountExistsResponse(responseBody: ResponseBody): DsPrireRoAccountExistsResponse {
    val objectMapper = ObjectMapperFactory.getObjectMapper()
    return objectMapper.readValue(responseBody.bytes(), DsPrireRoAccountExistsResponse::class.java)
  }

  @Throws(IOException::class)
  private fun parseServiceErrorInfo(responseBody: ResponseBody): ServiceErrorInfo {
    val objectMapper = ObjectMapperFactory.getObjectMapper()
    return objectMapper.readValue(responseBody.bytes(), ServiceErrorInfo::class.java)
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  @Throws(IOException::class)
  fun buildRevokeTokenInvitation(
    remoteUrlLoader: RemoteUrlLoader,
    token: String
  ): Request {
    // The map's values are nullable only to match the parameter type; the single entry always
    // holds the given token.
    val jsonParams : Map<String, String?> = mapOf(
      Pair("token", token)
    )

    return remoteUrlLoader.buildPostRequest(jsonParams)
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  @Throws(IOException::class)
  fun buildSignUpRequest(
    remoteUrlLoader: RemoteUrlLoader,
    email: String,
    password: String,
    branding: String,
    scheme: String
  ): Request {
    // The request depends only on the loader and these four entries, so the target of the POST is
    // fixed by the RemoteUrlLoader passed in and not by this method.
    val jsonParams : Map<String, String?> = mapOf(
      Pair("email", email),
      Pair("password", password),
      Pair("branding", branding),
      Pair("scheme", scheme)
    )

    return remoteUrlLoader.buildPostRequest(jsonParams)
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  @Throws(IOException::class)
  fun buildSignInRequest(
    remoteUrlLoader: RemoteUrlLoader,
    email: String,
    password: String,
    branding: String,
    scheme: String
  ): Request {
    // These params are the same as in buildSignUpRequest, so the RemoteUrlLoader instance the
    // caller supplies is the only input that can make the two requests differ.
    val jsonParams : Map<String, String?> = mapOf(
      Pair("email", email),
      Pair("password", password),
      Pair("branding", branding),
      Pair("scheme", scheme)
    )

    return remoteUrlLoader.buildPostRequest(jsonParams)
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  @Throws(IOException::class)
  fun buildValidateTokenInvitation(
    remoteUrlLoader: RemoteUrlLoader,
    emailPinRequestData: EmailPinRequestData,
    pageIndex: Int
  ): Request {
    // Values are Any? because the body mixes strings, an Int page and a nested map. For example,
    // page 2 with formValues {"name": "A"} gives entries code, token, page = 2 and form = {"name":
    // "A"}.
    val jsonParams : Map<String, Any?> = mapOf(
      Pair("code", emailPinRequestData.pinDigits),
      Pair("token", emailPinRequestData.temporaryPinToken),
      Pair("page", pageIndex),
      Pair("form",
        mutableMapOf<String, Any?>().apply {
          // Copies each key of formValues into a fresh map, keeping null values as null entries.
          // An empty formValues yields an empty form map.
          emailPinRequestData.formValues.keys.forEach { key ->
            put(key, emailPinRequestData.formValues[key])
          }
        }
      )
    )

    return remoteUrlLoader.buildPostRequest(jsonParams)
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  @Throws(IOException::class)
  fun buildCheckExistsRequest(
    remoteUrlLoader: RemoteUrlLoader,
    email: String,
    appSchemeId: String,
    appBranding: String
  ): Request {
    // This is the only call that uses GET; how the three values are encoded into the request is
    // left to buildGetRequest.
    val params = mapOf(
      Pair("email", email),
      Pair("branding", appBranding),
      Pair("scheme", appSchemeId)
    )

    return remoteUrlLoader.buildGetRequest(
      params
    )
  }
}

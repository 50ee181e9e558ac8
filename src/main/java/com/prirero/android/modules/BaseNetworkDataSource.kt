/*
 * Base for network data sources: it holds UI and IO coroutine dispatchers, builds endpoint URLs
 * from the directory service URL, and turns an OkHttp response into a parsed value. handleResponse
 * parses the body only on status 200 and sends every other code to an error handler, which by
 * default throws with the response message. The body is closed on every path, even when parsing or
 * the handler throws.
 */
package com.prirero.android.modules

import com.prirero.android.api.DirectoryService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Both dispatchers have defaults and can be replaced through the constructor.
 */
open class BaseNetworkDataSource(
        protected val uiDispatcher: CoroutineDispatcher = Dispatchers.Main,
        val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    companion object {
        /**
         * Read at each use, so a directory service URL set after start is followed.
         */
        val API_CHECK_EXISTS get() = "${DirectoryService.getDirectoryServiceUrl()}/account/exists"
        val API_SIGNIN get() = "${DirectoryService.getDirectoryServiceUrl()}/account/signin"
        val API_SIGNUP get() = "${DirectoryService.getDirectoryServiceUrl()}/account/signup"
        val API_TOKEN_REVOKE get() = "${DirectoryService.getDirectoryServiceUrl()}/tokens/invitations/revoke"
        val API_TOKEN_VALIDATE get() = "${DirectoryService.getDirectoryServiceUrl()}/tokens/invitations/validate"

        val API_PASSWORD_RESET get() = "${DirectoryService.getDirectoryServiceUrl()}/account/password/reset"
        val API_PASSWORD_CHANGE get() = "${DirectoryService.getDirectoryServiceUrl()}/account/password/change"
        val API_PASSWORD_CHECK get() = "${DirectoryService.getDirectoryServiceUrl()}/account/password/check"
    }

    private fun closeResponse(response: Response) {
        response.body()?.close() // close body stream after operations
    }

    /**
     * Always throws a Throwable carrying the HTTP status message, so no value of type T is ever
     * returned.
     */
    private fun <T> handleResponseFail(response: Response): T = throw Throwable(response.message())

    fun <T> handleResponse(
            response: Response,
            parse: (ResponseBody) -> T,
            handleError: (Response) -> T = ::handleResponseFail): T {
        return try {
            // Any other success code, such as 201 or 204, still goes to handleError.
            if (response.code() == 200) {
                parse(response.body() ?: throw Throwable("Response is empty!"))
            } else {
                handleError(response)
            }
        } finally {
            closeResponse(response)
        }
    }
}

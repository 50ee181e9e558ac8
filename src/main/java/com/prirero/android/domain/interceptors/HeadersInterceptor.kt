/*
 * An OkHttp interceptor that rebuilds each outgoing request with JSON Accept and Content-Type
 * headers, then appends the server authentication headers that NetworkHelper derives from the
 * request URL and the application's active event. The active event is read again on every request,
 * so the headers follow whichever event is active when the call runs.
 */
package com.prirero.android.domain.interceptors

import androidx.annotation.VisibleForTesting

import com.prirero.android.PrireRoApplication
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.models.PrireRoEvent

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class HeadersInterceptor : Interceptor {

    @VisibleForTesting
    fun getEvent(): PrireRoEvent = PrireRoApplication.getInstance().activeEvent

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
            .addHeader("Accept", "application/json")
            .addHeader("Content-Type", "application/json")

        val eventDB = getEvent()
        val url = chain.request().url().toString()
        val headers = NetworkHelper.getServerAuthHeaders(url, eventDB)
        for ((name, value) in headers) {
            // addHeader appends rather than replaces, so a name the request already carries ends
            // up with a second value.
            requestBuilder.addHeader(name, value)
        }

        return chain.proceed(requestBuilder.build())
    }
}

/*
 * Supplies Glide with an image InputStream for a URL, first from the active event's database when
 * the URL host matches that database's host, otherwise through an authenticated HTTP request.
 * loadData runs the database attempt, stores in isDbStream whether it answered the callback, and
 * goes to the network only when it did not; getDataSource reports LOCAL or REMOTE from that flag.
 * The database stream and the response body are kept in fields so cleanup can close them, and the
 * pending call is kept so cancel can stop it.
 */
package com.prirero.android.utils.image

import com.annimon.stream.Stream
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.data.DataFetcher
import com.palominolabs.http.url.UrlBuilder
import com.prirero.android.api.PrireRoDatabase
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.models.PrireRoEvent
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Fetcher for getting image Stream from the event database or network
 */
class ImageStreamFetcher(
        private val client: Call.Factory,
        private val url: String,
        private val activeEvent: PrireRoEvent?
) : DataFetcher<InputStream> {
    private var stream: InputStream? = null
    private var responseBody: ResponseBody? = null
    /**
     * True whenever getStreamFromDb answered the callback, including when it reported a failure,
     * so a malformed URL or database miss is never retried over the network and is reported as
     * LOCAL.
     */
    private var isDbStream = false

    /**
     * Volatile so a call assigned in getStreamFromNetwork is visible to cancel when that runs on
     * another thread.
     */
    @Volatile private var call: Call? = null

    /**
     * Rebuilt on every read from the active event's auth headers; set replaces any earlier value
     * for the same name, so only one value per header name is sent.
     */
    private val serverAuthHeaders: Headers
        get() {
            val builder = Headers.Builder()
            val headers = NetworkHelper.getServerAuthHeaders(activeEvent)
            Stream.of(headers.entries).forEach { headerEntry -> builder.set(headerEntry.key, headerEntry.value) }
            return builder.build()
        }

    /**
     * Returns false only when there is no event database or the URL host differs from it, ignoring
     * case; any other outcome has already called onDataReady or onLoadFailed.
     */
    private fun getStreamFromDb(callback: DataFetcher.DataCallback<in InputStream>): Boolean {
        val urlRequested: URL
        val eventDB: PrireRoDatabase

        try {
            urlRequested = URL(url)
            eventDB = activeEvent?.eventDatabase ?: return false

            if (!urlRequested.host.equals(eventDB.host, true)) {
                // we should call network -> url does not match db host
                return false
            }
        } catch (e: MalformedURLException) {
            callback.onLoadFailed(
                    MalformedURLException("Following url: $url is malformed"))
            return true
        }

        try {
            stream = eventDB.getStream(UrlBuilder.fromUrl(urlRequested), "GET", null, null)
            callback.onDataReady(stream)
            return true
        } catch (e: IOException) {
            // Any IOException from the database read is turned into a 404 failure.
            val httpException = HttpException("Cannot find image in the Database for the following: $urlRequested", 404)
            callback.onLoadFailed(httpException)
            return true
        }
    }

    /**
     * Get Image input stream
     */
    private fun getStreamFromNetwork(callback: DataFetcher.DataCallback<in InputStream>) {
        val request = Request.Builder()
                .headers(serverAuthHeaders)
                .url(url)
                .build()
        // Stored before enqueueing so cancel can reach the request while it is in flight.
        call = client.newCall(request)
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onLoadFailed(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // Kept even for unsuccessful responses so cleanup still closes the body.
                responseBody = response.body()
                if (response.isSuccessful) {
                    responseBody?.let {
                        callback.onDataReady(it.byteStream())
                    }
                            ?: callback.onLoadFailed(HttpException("respondBody is null", 404))
                } else {
                    callback.onLoadFailed(HttpException(response.message(), response.code()))
                }
            }
        })
    }

    override fun cleanup() {
        // Cleanup input stream
        stream?.close()
        // Cleanup response body, close response body after retrieving necessary byte stream
        responseBody?.close()
    }

    override fun getDataSource() = if (isDbStream) DataSource.LOCAL else DataSource.REMOTE

    override fun cancel() {
        // Cancelling retrieving image from server
        call?.cancel()
    }

    override fun getDataClass() = InputStream::class.java

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        isDbStream = getStreamFromDb(callback)
        if (!isDbStream) {
            getStreamFromNetwork(callback)
        }
    }


}

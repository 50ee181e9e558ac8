/*
 * Fetches and posts live stream reaction counts for the application's active event through
 * Retrofit. Each public call builds a full URL from the active event's nodeApiUrl plus
 * REACTIONS_ENDPOINT filled with the event ID and the live stream ID. It then runs the request
 * through safeApiCall, which moves to the dispatcher and turns the Retrofit Response into a
 * NetworkResult. getInstance builds the shared instance from the application's HTTP client, with
 * HeadersInterceptor added and a Jackson converter; tests can replace the dispatcher.
 */
package com.prirero.android.domain

import androidx.annotation.VisibleForTesting
import com.prirero.android.PrireRoApplication
import com.prirero.android.domain.interceptors.HeadersInterceptor
import com.prirero.android.domain.services.ReactionsService
import com.prirero.android.models.PrireRoEvent
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.utils.ObjectMapperFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * Repository that fetches and sends live stream reactions
 * for the active event.
 */
class PrireRoRepository(retrofit: Retrofit) {

    /**
     * Retrofit service for the reactions endpoint.
     */
    private val reactionsService: ReactionsService = retrofit.create(ReactionsService::class.java)

    /**
     * Dispatcher the API calls run on.
     */
    private var dispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * The currently active event.
     */
    @get:VisibleForTesting
    val event: PrireRoEvent
        get() = PrireRoApplication.getInstance().activeEvent

    suspend fun getReactions(liveStreamId: String) = safeApiCall {
        event.let {
            (it.nodeApiUrl + String.format(
                REACTIONS_ENDPOINT,
                it.eventId,
                liveStreamId
            )).let { reactionsService.get(it) }
        }
    }

    /**
     * Success needs both a 2xx status and a non-null body. A 2xx reply with an empty body becomes
     * an Error carrying that status code and an exception whose message is the error body text, or
     * null when there is none. Exceptions thrown by call, such as I/O failures, are not caught
     * here and reach the caller.
     */
    internal suspend fun <T : Any> safeApiCall(call: suspend () -> Response<T>): NetworkResult<T> {
        return withContext(dispatcher) {
            val response = call.invoke()

            if (response.isSuccessful && response.body() != null) {
                return@withContext NetworkResult.Success(response.body()!!)
            } else {
                return@withContext NetworkResult.Error(
                    exception = Exception(response.errorBody()?.string()),
                    httpCode = response.raw().code()
                )
            }
        }
    }

    suspend fun sendReactions(
        liveStreamId: String,
        claps: Int
    ) =
        safeApiCall {
            event.let {
                // The map carries the clap count under the key "claps", for example claps 3 gives
                // the single entry "claps" to 3.
                val payload = mutableMapOf("claps" to claps)
                (it.nodeApiUrl + String.format(
                    REACTIONS_ENDPOINT,
                    it.eventId,
                    liveStreamId
                )).let { reactionsService.post(it, payload) }
            }
        }

    /**
     * Replaces the dispatcher, used by tests.
     */
    @VisibleForTesting
    fun updateDispatcher(dispatcher: CoroutineDispatcher) {
        // Only calls started after this use the new dispatcher; a call already inside withContext
        // keeps the old one.
        this.dispatcher = dispatcher
    }

    companion object {
        /**
         * Volatile, so a repository published by one thread is seen by threads that read it
         * outside the lock.
         */
        @Volatile
        private var instance: PrireRoRepository? = null

        /**
         * The two %s slots are filled in order with the event ID and then the live stream ID.
         */
        private const val REACTIONS_ENDPOINT = "eid/%s/log/live-stream/%s/reactions"

        /**
         * Returns the shared repository, creating it on first use.
         */
        fun getInstance(): PrireRoRepository = instance ?: synchronized(this) {
            // newBuilder derives a separate client from the app's shared one, so
            // HeadersInterceptor is added only for these requests and the shared client is left as
            // it is.
            PrireRoApplication.getInstance().httpClient
                .newBuilder()
                .addInterceptor(HeadersInterceptor())
                .build()
                .let {
                    Retrofit.Builder()
                        .baseUrl("https://www.eventplatform.example/")
                        .client(it)
                        .addConverterFactory(JacksonConverterFactory.create(ObjectMapperFactory.getObjectMapper()))
                        .build()
                }.let {
                    // Stored so that later calls return this same object instead of building
                    // another.
                    PrireRoRepository(it).also { mInstance ->
                        instance = mInstance
                    }
                }
        }
    }
}

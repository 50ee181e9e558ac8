/*
 * Retrofit calls that POST a string-to-integer map or GET, each to a full URL the caller supplies,
 * returning untyped raw responses.
 */
package com.prirero.android.domain.services

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ReactionsService {

    @POST
    suspend fun post(@Url url: String, @Body body: Map<String, Int>): Response<Any>

    @GET
    suspend fun get(@Url url: String): Response<Any>
}

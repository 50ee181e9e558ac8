/*
 * Represents a network call as success with data, error with cause and optional HTTP code, or
 * loading in progress.
 */
package com.prirero.android.models.result

sealed class NetworkResult<out R> {

    data class Success<out T>(val data: T) : NetworkResult<T>()

    /**
     * httpCode defaults to null when none is given.
     */
    data class Error(val exception: Throwable, val httpCode: Int? = null) : NetworkResult<Nothing>()

    object Loading : NetworkResult<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception, httpCode=$httpCode]"
            Loading -> "Loading"
        }
    }
}

/*
 * Loads one branding's translation tree over the network and deep-merges translation trees.
 * fetchBranding runs on the IO dispatcher and returns the parsed map as Success, or any thrown
 * error as Error with the HTTP status when a response had arrived. mergeDict lays a branding tree
 * over the global one.
 */
package com.prirero.android.translations

import com.fasterxml.jackson.module.kotlin.readValue
import com.prirero.android.api.AppService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.BaseNetworkDataSource
import com.prirero.android.utils.ObjectMapperFactory

import kotlinx.coroutines.withContext

import okhttp3.Response

/**
 * Fetches the translation tree of the app's branding from the app service.
 */
class TrNetworkDataSource(private val appBranding: String) : BaseNetworkDataSource() {

  suspend fun fetchBranding(): NetworkResult<Map<String, Any>> = withContext(ioDispatcher) {
    // Declared outside the try so the catch can read its code; a failure before the request
    // returns leaves it null, and so the code too.
    var response: Response? = null
    try {
      response = RemoteUrlLoader(AppService.getBrandingTranslationsUrl(appBranding)).get()
      NetworkResult.Success(handleResponse(response, { body ->
        ObjectMapperFactory.getObjectMapper().readValue<Map<String, Any>>(body.string())
      }))
    } catch (e: Throwable) {
      NetworkResult.Error(e, response?.code())
    }
  }
}

/**
 * Deep merge: the branding tree's entries replace the global ones, maps merged key by key.
 */
fun mergeDict(global: Map<String, Any>, brand: Map<String, Any>): Map<String, Any> {
  val merged = LinkedHashMap(global)
  for ((key, value) in brand) {
    val existing = merged[key]
    @Suppress("UNCHECKED_CAST")
    merged[key] = if (existing is Map<*, *> && value is Map<*, *>) {
      mergeDict(existing as Map<String, Any>, value as Map<String, Any>)
    } else {
      value
    }
  }
  return merged
}

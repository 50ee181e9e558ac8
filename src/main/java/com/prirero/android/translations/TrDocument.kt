/*
 * Builds the app's translation tree from a bundled JSON resource, overlays a branding tree, and
 * publishes the result through LiveData. start must run first: it sets the lateinit preferences
 * and data source, publishes the global tree synchronously, then launches the branding step. The
 * branding comes from a preferences cache while its stored expiry lies in the future, and from the
 * network otherwise. The merge reads the global tree back from the LiveData value, so it relies on
 * readGlobalTr having run. Failures at each step are logged and fall back to an empty map or to
 * the global tree.
 */
package com.prirero.android.translations

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fasterxml.jackson.module.kotlin.readValue
import com.prirero.android.R
import com.prirero.android.PrireRoApplication
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.utils.ObjectMapperFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

object TrDocument {
    private lateinit var dataSource: TrNetworkDataSource
    private lateinit var sharedPreferences: SharedPreferences
    private val trTreeMutable = MutableLiveData<Map<String, Any>>()

    private val job = Job()
    /**
     * Launched coroutines start on the main thread, so they can set the LiveData value directly;
     * blocking work moves to IO through withContext.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    private const val PREF_NAME = "tr.tree.pref.branding"
    private const val PREF_BRANDING_NAME = "tr.tree.branding"
    private const val PREF_BRANDING_REFRESH_NAME = "tr.tree.branding.refresh"
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which fits in an Int and is widened when added to
     * a Long timestamp.
     */
    private const val REFRESH_THRESHOLD_TIME_MILLIS = 7 * 24 * 60 * 60 * 1000 // 1 week

    private fun fetchBrandingTr() {
        scope.launch {
            // The default of 0 means no expiry was ever stored, so the first run always takes the
            // network branch.
            val brandTree = if (System.currentTimeMillis() < sharedPreferences.getLong(PREF_BRANDING_REFRESH_NAME, 0L)) {
                readBranding()
            } else {
                // Success data is cast to a map without a check; an Error or any other result
                // gives an empty branding tree.
                when (val res = dataSource.fetchBranding()) {
                    is NetworkResult.Success -> (res.data as Map<String, Any>).also { persistBranding(it) }
                    is NetworkResult.Error -> {
                        Timber.e(res.exception)
                        emptyMap()
                    }
                    else -> emptyMap()
                }
            }

            // getTrTree here returns the global tree published by start, so the merge starts from
            // it.
            trTreeMutable.value = mergeGlobalAndBranding(getTrTree(), brandTree)
            // Only a successful network fetch stores the branding with a new expiry one week
            // ahead.
        }
    }

    /**
     * Uses LiveData.setValue, so it must be called on the main thread.
     */
    private fun readGlobalTr(res: Resources) {
        trTreeMutable.value = readRawTrTree(res)
    }

    /**
     * Any failure to open or parse the resource is logged and yields an empty tree.
     */
    private fun readRawTrTree(res: Resources): Map<String, Any> {
        return try {
            val inputStream = res.openRawResource(R.raw.i18n)
            ObjectMapperFactory.getObjectMapper().readValue(inputStream)
        } catch (e: Throwable) {
            Timber.e(e)
            emptyMap()
        }
    }

    /**
     * If mergeDict throws, the unmerged global tree is published instead.
     */
    private suspend fun mergeGlobalAndBranding(globalTrTree: Map<String, Any>, brandTrTree: Map<String, Any>): Map<String, Any> {
        return withContext(Dispatchers.IO) {
            try {
                mergeDict(globalTrTree, brandTrTree)
            } catch (e: Throwable) {
                Timber.e(e)
                globalTrTree
            }
        }
    }

    private suspend fun persistBranding(data: Map<String, Any>) {
        withContext(Dispatchers.IO) {
            try {
                val jsonBranding = ObjectMapperFactory.getObjectMapper().writeValueAsString(data)

                // The JSON and its expiry are written in one edit; apply commits them
                // asynchronously.
                sharedPreferences
                    .edit()
                    .putString(PREF_BRANDING_NAME, jsonBranding)
                    .putLong(PREF_BRANDING_REFRESH_NAME, System.currentTimeMillis() + REFRESH_THRESHOLD_TIME_MILLIS)
                    .apply()
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }
    }

    /**
     * A missing or unparsable stored value is logged and gives an empty branding tree.
     */
    private suspend fun readBranding(): Map<String, Any> {
        return withContext(Dispatchers.IO) {
            try {
                val jsonBranding: String = sharedPreferences.getString(PREF_BRANDING_NAME, "") ?: ""
                ObjectMapperFactory.getObjectMapper().readValue(jsonBranding)
            } catch (e: Throwable) {
                Timber.e(e)
                emptyMap<String, Any>()
            }
        }
    }

    fun start(app: PrireRoApplication) {
        // Both lateinit fields must be set before fetchBrandingTr, which reads them.
        sharedPreferences = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        dataSource = TrNetworkDataSource(app.appBranding)

        readGlobalTr(app.resources)
        fetchBrandingTr()
    }

    fun getTrTree(): Map<String, Any> {
        // Returns an empty map until a value has been published.
        return trTreeMutable.value ?: emptyMap()
    }

    /**
     * Exposes the mutable holder only as read-only LiveData.
     */
    fun getTrTreeLiveData(): LiveData<Map<String, Any>> {
        return trTreeMutable
    }
}

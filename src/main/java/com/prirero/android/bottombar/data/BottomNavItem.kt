/*
 * Describes one bottom navigation entry read from JSON through Jackson and keeps its badge in step
 * with a data source. initBadge reads the "ds" object inside the badge node, builds a SourceLoader
 * for it, loads the badge once and then registers a local broadcast receiver, so each matching
 * reload trigger loads it again. Each loaded Badge goes to the listener together with position.
 * Callers pair initBadge with unregisterItemReload so the receiver stops pointing at this item.
 */
package com.prirero.android.bottombar.data

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.prirero.android.PrireRoApplication
import com.prirero.android.appreload.AppReloadFilter
import com.prirero.android.appreload.receivers.SimpleAppReloadReceiver
import com.prirero.android.models.DataSource
import com.prirero.android.models.ds.SourceLoader
import com.prirero.android.models.ds.TypedSourceConsumer
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.ReloadTriggers
import java.io.Serializable

data class BottomNavItem(
    @JsonProperty("_id") val id: String = "",
    @JsonProperty("title") val title: String = "",
    @JsonProperty("img") val imgUrl: String = "",
    @JsonProperty("badge") val badgeNode: JsonNode? = null,
    @JsonProperty("actions") val actions: List<Map<String, Any>> = mutableListOf()
) : Serializable {

    /**
     * Passed back as the first argument of reloadBadge so the listener can tell which item a badge
     * belongs to; it stays 0 unless the caller sets it.
     */
    var position: Int = 0

    var ds: DataSource? = null
    private var listener: OnBottomNavigationItemReload? = null
    private var sourceLoader: SourceLoader? = null

    /**
     * Does nothing until initBadge has set both listener and ds, so a broadcast arriving earlier
     * never reaches the still-null sourceLoader.
     */
    private val badgesReceiver: SimpleAppReloadReceiver = object : SimpleAppReloadReceiver() {
        override fun onReloadTriggered() {
            if (listener == null || ds == null) {
                return
            }

            updateBadgeFromDs()
        }
    }

    private fun registerItemReload(triggers: ReloadTriggers?) {
        val instance = PrireRoApplication.getInstance()
        val localMgr = LocalBroadcastManager.getInstance(instance)
        localMgr.registerReceiver(badgesReceiver, AppReloadFilter(triggers))
    }

    private fun updateBadgeFromDs() {
        // Requires sourceLoader to be set, which only initBadge does; a null Badge, or a listener
        // that is null when the result arrives, drops the result.
        sourceLoader!!.loadTypedSource(object : TypeReference<Badge?>() {}, object : TypedSourceConsumer<Badge?>() {
            override fun onTypedSourceLoaded(badgeInfo: Badge?) {
                val _listener: OnBottomNavigationItemReload? = listener
                if (badgeInfo != null && _listener != null) {
                    _listener.reloadBadge(position, badgeInfo.badge, badgeInfo.displayEmptyBadge)
                }
            }
        })
    }

    fun initBadge(listener: OnBottomNavigationItemReload) {
        val badgeNode = badgeNode
        // Items with no "ds" under the badge get no loader, listener or receiver, so their badge
        // is never updated.
        if (badgeNode == null || badgeNode["ds"] == null) {
            return
        }

        val node: JsonNode = badgeNode.path("ds")
        this.listener = listener
        ds = ObjectMapperFactory.getObjectMapper().convertValue(node, DataSource::class.java)
        sourceLoader = SourceLoader.forDataSource(ds, id)
        // Loads the badge once straight away, then listens for later reloads filtered by the data
        // source's reload triggers, or by null triggers if the conversion gave no data source.
        updateBadgeFromDs()

        val triggers = if (ds != null) {
            ds!!.reloadTriggers
        } else {
            null
        }

        registerItemReload(triggers)
    }

    /**
     * Call this when the item is no longer shown, since the receiver holds this item and through
     * it the listener.
     */
    fun unregisterItemReload() {
        val instance = PrireRoApplication.getInstance()
        val localMgr = LocalBroadcastManager.getInstance(instance)
        localMgr.unregisterReceiver(badgesReceiver)
    }

    interface OnBottomNavigationItemReload {
        fun reloadBadge(position: Int, value: Int, displayEmptyBadge: Boolean)
    }

    companion object {
        private const val serialVersionUID = 8035436846343222708L
    }
}

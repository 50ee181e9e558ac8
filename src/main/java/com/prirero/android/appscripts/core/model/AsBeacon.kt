/*
 * Holds one beacon reading in a form scripts can read, filled from an AltBeacon Beacon by
 * initialize. Identity rests on uuid, major and minor alone, so two readings of the same beacon
 * with different rssi or accuracy are equal.
 */
package com.prirero.android.appscripts.core.model

import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.utils.Objects

import java.util.Arrays

import org.altbeacon.beacon.Beacon

class AsBeacon : JsObject, JsObjectSelfAdapter {

    /**
     * Reading uuid or proximity before initialize throws UninitializedPropertyAccessException, and
     * hashCode and toString both read uuid.
     */
    lateinit var uuid: String
    var major: Int = 0
    var minor: Int = 0
    lateinit var proximity: String
    var accuracy: Double = 0.0
    var rssi: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AsBeacon) return false

        return Objects.equal(this.uuid, other.uuid) &&
                Objects.equal(this.major, other.major) &&
                Objects.equal(this.minor, other.minor)
    }

    /**
     * Hashes the same three fields that equals compares, which keeps the two consistent.
     */
    override fun hashCode(): Int {
        return Arrays.hashCode(arrayOf<Any?>(uuid, major, minor))
    }

    fun initialize(altBeacon: Beacon) {
        uuid = altBeacon.id1.toUuidString()
        major = altBeacon.id2.toInt()
        minor = altBeacon.id3.toInt()
        // Set to "na" on every call and not taken from the beacon.
        proximity = "na"
        // Accuracy comes from the beacon's distance value.
        accuracy = altBeacon.distance
        rssi = altBeacon.rssi
    }

    override fun toString(): String {
        return "AsBeacon(uuid='$uuid', major=$major, minor=$minor, proximity='$proximity', accuracy=$accuracy, rssi=$rssi)"
    }


    companion object {
        private const val serialVersionUID = 3382359378408199078L
    }

}

/*
 * Holds one ranged Bluetooth LE device in a form scripts can read. The setters are private, so
 * initialize is the only place the values are written. Unlike AsBeacon, equality includes rssi, so
 * two readings of the same device with different signal strength are not equal. Until initialize
 * runs, all three strings are null and rssi is 0.
 */
package com.prirero.android.appscripts.core.model

import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.bluetooth.RangedBleDevice
import com.prirero.android.utils.Objects

import java.util.Arrays

/**
 * Bridge object to pass [RangedBleDevice] to Javascript.
 */
class AsBleDevice : JsObject, JsObjectSelfAdapter {

    /** UUID of the ranged device */
    var uuid: String? = null
        private set

    /** Bluetooth name of the device */
    var identifier: String? = null
        private set

    /** Received signal strength indicator */
    var rssi: Int = 0
        private set

    /** Bluetooth address of the device */
    var deviceIdentifier: String? = null
        private set


    /**
     * Every field takes part, rssi included, and null fields are compared by Objects.equal rather
     * than dereferenced.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AsBleDevice) return false

        return Objects.equal(uuid, other.uuid) &&
                Objects.equal(identifier, other.identifier) &&
                Objects.equal(deviceIdentifier, other.deviceIdentifier) &&
                Objects.equal(rssi, other.rssi)

    }

    /**
     * Hashes the same four fields that equals compares, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        return Arrays.hashCode(arrayOf<Any?>(uuid, identifier, rssi, deviceIdentifier))
    }

    /**
     * The name and address come from the wrapped bluetoothDevice, while the uuid and rssi come
     * from the ranged wrapper itself.
     */
    fun initialize(rangedBleDevice: RangedBleDevice) {
        val bleDevice = rangedBleDevice.bluetoothDevice

        this.uuid = rangedBleDevice.uuid.toString()
        this.identifier = bleDevice.name
        this.rssi = rangedBleDevice.rssi
        this.deviceIdentifier = bleDevice.address
    }

    override fun toString(): String {
        return "AsBleDevice(uuid=$uuid, identifier=$identifier, rssi=$rssi, deviceIdentifier=$deviceIdentifier)"
    }

    companion object {
        private const val serialVersionUID = 5185673716866921539L
    }

}

/*
 * Wraps an AsVirtualBeacon so Rhino scripts can drive it, forwarding each call straight to the
 * adaptee that createAdaptee returns. Only the members marked @JSFunction or @JSGetter are
 * annotated for script access. Initialize, the advertise helpers, setMajor, setMinor and the
 * start/stop advertising methods are plain Kotlin methods. This class declares no fields, so any
 * beacon state lives in the adaptee.
 */
package com.prirero.android.appscripts.rhino.model

import androidx.annotation.VisibleForTesting
import com.prirero.android.appscripts.core.model.AsVirtualBeacon
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsVirtualBeacon : AsScriptableObject<AsVirtualBeacon>() {
    @JSFunction
    fun addEventListener(eventString: String?, function: Function?): String? {
        // The script callback is adapted by toAsFunctionListener, and whatever string the adaptee
        // returns is handed back to the script.
        return adaptee.addEventListener(eventString, toAsFunctionListener(function))
    }

    fun advertiseWithBeacon() {
        adaptee.advertiseWithBeacon()
    }

    fun advertiseWithBle() {
        adaptee.advertiseWithBle()
    }

    @JSGetter
    @VisibleForTesting
    fun getAdvertisedUuid(): String? {
        return adaptee.advertisedUuid
    }

    /**
     * Declared to throw any Exception so failures from the adaptee's initialize propagate to the
     * caller.
     */
    @Throws(Exception::class)
    fun initialize(id: String?, uuid: String?) {
        adaptee.initialize(id, uuid)
    }

    @JSGetter
    fun isAdvertising(): Boolean {
        return adaptee.isAdvertising
    }

    @JSGetter
    fun isBTLE(): Boolean {
        return adaptee.isBTLE
    }

    @JSFunction
    fun removeAllEventListeners(): Boolean {
        return adaptee.removeAllEventListeners()
    }

    @JSFunction
    fun removeEventListener(listenerId: String?): Boolean {
        return adaptee.removeEventListener(listenerId)
    }

    fun setMajor(major: String?) {
        adaptee.setMajor(major)
    }

    fun setMinor(minor: String?) {
        adaptee.setMinor(minor)
    }

    @JSFunction
    fun start() {
        adaptee.start()
    }

    @VisibleForTesting
    fun startBeaconAdvertising() {
        adaptee.startBeaconAdvertising()
    }

    @VisibleForTesting
    fun startBleAdvertising() {
        adaptee.startBleAdvertising()
    }

    @JSFunction
    fun stop() {
        adaptee.stop()
    }

    @VisibleForTesting
    fun stopBeaconAdvertising() {
        adaptee.stopBeaconAdvertising()
    }

    @VisibleForTesting
    fun stopBleAdvertising() {
        adaptee.stopBleAdvertising()
    }

    override fun createAdaptee(): AsVirtualBeacon {
        return AsVirtualBeacon()
    }

    /**
     * Empty: script construction does no extra setup in this class.
     */
    override fun jsConstructor() {}
}

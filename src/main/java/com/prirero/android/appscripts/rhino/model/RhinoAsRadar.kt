/*
 * Exposes an AsRadar to Rhino scripts by forwarding every call to the adaptee that createAdaptee
 * builds. Only the members marked @JSFunction or @JSGetter are annotated for script access, and
 * initializeTrackedRegion is not among them. Equality, hashing and text form all come from the
 * adaptee.
 */
package com.prirero.android.appscripts.rhino.model

import androidx.annotation.VisibleForTesting
import com.prirero.android.appscripts.core.model.AsRadar
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsRadar : AsScriptableObject<AsRadar>() {
    @JSFunction
    fun addEventListener(eventString: String?, function: Function?): String? {
        // The Rhino Function is converted by toAsFunctionListener before registration, and the
        // adaptee's result is returned unchanged.
        return adaptee.addEventListener(eventString, toAsFunctionListener(function))
    }

    /**
     * Two wrappers are equal when their adaptees are equal, whatever the wrapper identity.
     * hashCode below delegates the same way so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RhinoAsRadar) return false
        return adaptee == other.adaptee
    }

    @get:VisibleForTesting
    @get:JSGetter
    val trackedUuid: String?
        get() = adaptee.trackedUuid

    override fun hashCode(): Int {
        return adaptee.hashCode()
    }

    @Throws(IllegalAccessException::class)
    fun initializeTrackedRegion(radarId: String?, beaconUuid: String?, shouldMonitorBtle: Boolean?) {
        adaptee.initializeTrackedRegion(radarId, beaconUuid, shouldMonitorBtle)
    }

    @JSFunction
    fun removeAllEventListeners(): Boolean {
        return adaptee.removeAllEventListeners()
    }

    @JSFunction
    fun removeEventListener(listenerId: String?): Boolean {
        return adaptee.removeEventListener(listenerId)
    }

    @JSFunction
    fun start() {
        adaptee.start()
    }

    @JSFunction
    fun stop() {
        adaptee.stop()
    }

    /**
     * Empty: script construction does no extra setup in this class.
     */
    override fun jsConstructor() {}

    override fun toString(): String {
        return adaptee.toString()
    }

    override fun createAdaptee(): AsRadar {
        return AsRadar()
    }
}

/*
 * Forwards beacon-manager calls from a script-facing object to an AsBeaconsManager adaptee that
 * createAdaptee creates. Callback values of type F pass through toAsFunction, and other arguments
 * pass through unchanged. Of these methods, only the two detection listeners and shutdown carry
 * the JSFunction annotation. Radar and virtual-beacon objects travel in both directions as
 * JsObjectAdapter wrappers, which this layer returns or passes on as given.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsBeaconsManager
import com.prirero.android.appscripts.core.model.AsRadar
import com.prirero.android.appscripts.core.model.AsVirtualBeacon

import java.lang.reflect.InvocationTargetException

import org.mozilla.javascript.annotations.JSFunction

interface AsBeaconsManagerCommonAdapter<F> : JsObjectCommonAdapter<AsBeaconsManager, F> {
    override fun createAdaptee(): AsBeaconsManager {
        return AsBeaconsManager()
    }

    fun initialize(initData: Map<*, *>?, callbackFunc: F?) {
        adaptee.initialize(initData, toAsFunction(callbackFunc))
    }

    @JSFunction
    fun setDetectionEnabledListener(callbackFunc: F?) {
        adaptee.setDetectionEnabledListener(toAsFunction(callbackFunc))
    }
    @JSFunction
    fun setDetectionDisabledListener(callbackFunc: F?) {
        adaptee.setDetectionDisabledListener(toAsFunction(callbackFunc))
    }

    /**
     * The declared reflection exceptions come from the adaptee's createRadar, and this method lets
     * them propagate.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun createRadar(radarData: Map<*, *>?): JsObjectAdapter<AsRadar>? {
        return adaptee.createRadar(radarData);
    }

    fun removeRadar(radarToRemove: JsObjectAdapter<AsRadar>?) {
        adaptee.removeRadar(radarToRemove)
    }

    @JSFunction
    fun shutdown(callbackFunc: F?) {
        adaptee.shutdown(toAsFunction(callbackFunc))
    }

    fun createVirtualBeacon(virtualBeaconData: Map<*, *>?): JsObjectAdapter<AsVirtualBeacon> {
        return adaptee.createVirtualBeacon(virtualBeaconData)
    }

    fun stopVirtualBeacon(asVirtualBeacon: JsObjectAdapter<AsVirtualBeacon>?) {
        adaptee.stopVirtualBeacon(asVirtualBeacon)
    }
}

/*
 * Exposes beacon and radar management to Rhino scripts. Each @JSFunction method forwards its
 * arguments unchanged to the inherited AsBeaconsManagerCommonAdapter implementation of the same
 * name, which does the real work. Script callbacks arrive as Rhino Function objects, and script
 * object literals arrive as NativeObject.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsBeaconsManagerCommonAdapter
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsBeaconsManager
import com.prirero.android.appscripts.core.model.AsRadar
import com.prirero.android.appscripts.core.model.AsVirtualBeacon
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.appscripts.rhino.model.RhinoAsRadar
import com.prirero.android.appscripts.rhino.model.RhinoAsVirtualBeacon

import java.lang.reflect.InvocationTargetException

import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

/**
 * The Function type argument fixes the callback type the shared adapter receives for every
 * listener and completion call.
 */
class RhinoAsBeaconsManager : AsScriptableObject<AsBeaconsManager>(),
        AsBeaconsManagerCommonAdapter<Function> {


    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun createRadar(radarData: NativeObject?): JsObjectAdapter<AsRadar>? = super.createRadar(radarData)

    @Suppress("unused")
    @JSFunction
    fun createVirtualBeacon(virtualBeaconData: NativeObject?): JsObjectAdapter<AsVirtualBeacon> {
        return super.createVirtualBeacon(virtualBeaconData)
    }

    @Suppress("unused")
    @JSFunction
    fun initialize(initData: NativeObject?, callbackFunc: Function?) {
        super.initialize(initData, callbackFunc)
    }

    /**
     * Accepts only the Rhino radar type, so the shared code gets back the same kind of object
     * createRadar handed out.
     */
    @Suppress("unused")
    @JSFunction
    fun removeRadar(radarToRemove: RhinoAsRadar?) {
        super.removeRadar(radarToRemove)
    }

    @Suppress("unused")
    @JSFunction
    override fun setDetectionDisabledListener(function: Function?) {
        super.setDetectionDisabledListener(function)
    }

    @Suppress("unused")
    @JSFunction
    override fun setDetectionEnabledListener(function: Function?) {
        super.setDetectionEnabledListener(function)
    }

    @Suppress("unused")
    @JSFunction
    override fun shutdown(function: Function?) {
        super.shutdown(function)
    }

    @Suppress("unused")
    @JSFunction
    fun stopVirtualBeacon(asVirtualBeacon: RhinoAsVirtualBeacon?) {
        super.stopVirtualBeacon(asVirtualBeacon)
    }


    /**
     * Empty, so constructing this object from a script sets nothing up beyond the Kotlin
     * constructor.
     */
    @Suppress("unused")
    override fun jsConstructor() {
    }

}

/*
 * Exposes UI actions to Rhino scripts: camera capture, URL dispatch, alerts, navigation lookups,
 * sharing and in-app messages. Every @JSFunction method forwards its arguments unchanged to the
 * inherited AsUiCommonAdapter implementation. Callbacks arrive as Rhino Function objects, and
 * option objects arrive as NativeObject. The class adds no state or checks of its own.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsUiCommonAdapter
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsUi
import com.prirero.android.appscripts.core.context.ui.AsAlertDialog
import com.prirero.android.appscripts.core.context.ui.AsNav
import com.prirero.android.appscripts.rhino.AsScriptableObject

import java.io.IOException
import java.lang.reflect.InvocationTargetException

import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsUi : AsScriptableObject<AsUi>(), AsUiCommonAdapter<Function> {

    /**
     * Uses an expression body, so the return type is whatever the inherited cameraCapture
     * declares.
     */
    @JSFunction
    override fun cameraCapture(o: Any?, function: Function?) = super.cameraCapture(o, function)

    @JSFunction
    override fun dispatchURL(urlObject: Any?) {
        super.dispatchURL(urlObject)
    }

    /**
     * Returns null whenever the inherited alert does, and declares the reflective exceptions that
     * creating the dialog object may raise.
     */
    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun alert(dialogData: NativeObject?): JsObjectAdapter<AsAlertDialog>? {
        return super.alert(dialogData)
    }

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getNav(navId: String?): JsObjectAdapter<AsNav> {
        return super.getNav(navId)
    }

    /**
     * A null navId is passed on unchanged, and the shared adapter decides what it means.
     */
    @JSFunction
    override fun isNavAdded(navId: String?): Boolean {
        return super.isNavAdded(navId)
    }

    @JSFunction
    override fun isNavDisplayed(navId: String?): Boolean {
        return super.isNavDisplayed(navId)
    }

    @JSFunction
    override fun presentSystemBrowser(urlObject: Any?) {
        super.presentSystemBrowser(urlObject)
    }

    /**
     * Declares IOException, so a failure while reading the binary to share reaches the caller.
     */
    @Suppress("unused")
    @JSFunction
    @Throws(IOException::class)
    fun shareBinary(uriToShare: String?, extra: NativeObject?) {
        super.shareBinary(uriToShare, extra)
    }

    @Suppress("unused")
    @JSFunction
    fun shareText(text: String?, extra: NativeObject?) {
        super.shareText(text, extra)
    }

    @JSFunction
    override fun showInAppMessage(o: Any?) {
        super.showInAppMessage(o)
    }

    /**
     * Empty, so construction from a script does no extra setup.
     */
    @Suppress("unused")
    override fun jsConstructor() {
    }

}

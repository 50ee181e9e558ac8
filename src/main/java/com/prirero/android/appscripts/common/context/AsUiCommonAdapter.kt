/*
 * Forwards UI requests from a script-facing object to an AsUi adaptee that createAdaptee creates.
 * Most arguments pass through unchanged, and callbacks of type F are converted with toAsFunction.
 * alert is the only method that reshapes a map argument: it copies the dialog data and each
 * button, then converts every button action with toAsFunctionWhenReadFromJsObject before calling
 * the adaptee.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsUi
import com.prirero.android.appscripts.core.context.ui.AsAlertDialog
import com.prirero.android.appscripts.core.context.ui.AsNav

import java.io.IOException
import java.lang.reflect.InvocationTargetException

import org.mozilla.javascript.annotations.JSFunction

interface AsUiCommonAdapter<F> : JsObjectCommonAdapter<AsUi, F> {
    override fun createAdaptee(): AsUi {
        return AsUi()
    }

    @JSFunction
    fun showInAppMessage(params: Any?) {
        this.adaptee.showInAppMessage(params)
    }

    fun shareText(text: String?, extra: Map<*, *>?) {
        adaptee.shareText(text, extra);
    }

    @Throws(IOException::class)
    fun shareBinary(uriToShare: String?, extra: Map<*, *>?) {
        adaptee.shareBinary(uriToShare, extra);
    }

    @JSFunction
    fun cameraCapture(params: Any?, callback: F?) {
        this.adaptee.cameraCapture(params, toAsFunction(callback))
    }

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getNav(navId: String?): JsObjectAdapter<AsNav> {
        return this.adaptee.getNav(navId)
    }

    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun alert(dialogData: Map<*, *>?): JsObjectAdapter<AsAlertDialog>? {
        // work on mutable copies of the dialog data and its buttons
        val data = dialogData?.toMutableMap()
        // The unchecked cast expects the buttons entry to be null or a list of maps. Any other
        // value throws ClassCastException here.
        @Suppress("UNCHECKED_CAST")
        val buttons = (data?.get("buttons") as List<Map<*, *>?>?)?.toMutableList()
        // Storing the copied list means the adaptee sees converted buttons rather than the
        // caller's list. When there is no buttons entry, a null value is stored under that key.
        data?.put("buttons", buttons)

        buttons?.forEachIndexed { index, button ->
            val mutableButton = button?.toMutableMap()
            // Swapping in a copy before editing leaves the caller's button maps untouched, and
            // null buttons stay null.
            buttons[index] = mutableButton
            // A button with no action entry passes null to the converter and stores its result.
            mutableButton?.put("action", toAsFunctionWhenReadFromJsObject(mutableButton["action"]))
        }

        // When dialogData is null, the adaptee receives null.
        return this.adaptee.alert(data)
    }


    @JSFunction
    fun isNavDisplayed(navId: String?): Boolean {
        return this.adaptee.isNavDisplayed(navId)
    }

    @JSFunction
    fun isNavAdded(navId: String?): Boolean {
        return this.adaptee.isNavAdded(navId)
    }

    @JSFunction
    fun dispatchURL(urlOrParams: Any?) {
        this.adaptee.dispatchURL(urlOrParams)
    }

    @JSFunction
    fun presentSystemBrowser(params: Any?) {
        this.adaptee.presentSystemBrowser(params)
    }
}

package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.jscallback.AsFunction

/**
 * Engine-neutral script wrapper of an app object A; F is the engine's script function type.
 */
interface JsObjectCommonAdapter<A, F> : JsObjectAdapter<A> {
    override val adaptee: A

    fun createAdaptee(): A

    fun toAsFunction(function: F?): AsFunction

    /**
     * A value read from a script object: script functions become AsFunctions, anything else stays.
     */
    fun toAsFunctionWhenReadFromJsObject(value: Any?): Any?
}

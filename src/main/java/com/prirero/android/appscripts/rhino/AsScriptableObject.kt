package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.common.context.JsObjectCommonAdapter
import com.prirero.android.appscripts.core.jscallback.AsFunction
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener

import org.mozilla.javascript.Function
import org.mozilla.javascript.ScriptableObject

/**
 * Rhino script class of an app object T (defined in the scope by RhinoJsEngine.newObject): its
 * @JSFunction and @JSGetter members are what scripts see; the app object is created on first use.
 */
abstract class AsScriptableObject<T> : ScriptableObject(), JsObjectCommonAdapter<T, Function> {

    private var created: T? = null

    override val adaptee: T
        get() {
            var value = created
            if (value == null) {
                value = createAdaptee()
                created = value
            }
            return value!!
        }

    override fun getClassName(): String = javaClass.simpleName

    /**
     * A missing function (null or undefined) becomes a callback that does nothing.
     */
    override fun toAsFunction(function: Function?): AsFunction {
        return toAsFunctionListener(function)
    }

    fun toAsFunctionListener(function: Function?): AsFunctionListener {
        if (function == null) {
            return AsFunctionListener { }
        }
        return RhinoAsFunction(function, RhinoAsExecutor.getInstance())
    }

    override fun toAsFunctionWhenReadFromJsObject(value: Any?): Any? {
        return if (value is Function) toAsFunction(value) else value
    }

    open fun jsConstructor() {
    }
}

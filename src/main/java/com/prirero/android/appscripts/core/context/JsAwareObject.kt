/*
 * Gives objects exposed to scripts a few helpers that either build plain values or pass work to
 * the current script engine. Subclasses use these helpers to check for missing script values, to
 * report errors as a map with a single message entry, and to turn callbacks into their pending
 * forms.
 */
package com.prirero.android.appscripts.core.context

import androidx.annotation.VisibleForTesting

import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.jscallback.AsFunction
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingFunction
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingListener

import java.util.Collections

open class JsAwareObject : JsThreadsAwareObject(), JsObjectSelfAdapter {

    /**
     * Has no backing field, so every access reads JsEngine.instance again and sees a replaced
     * engine.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    val jsEngine: JsEngine<Any, *>
        get() = JsEngine.instance

    protected fun isNullOrUndefined(objectFromJS: Any?): Boolean {
        // Null is checked first, so the engine is only asked about non-null values.
        return objectFromJS == null || jsEngine.isUndefined(objectFromJS)
    }

    protected fun toErrorMap(errorMsg: String): Map<String, String> {
        val newMap = mutableMapOf<String, String>()
        newMap["message"] = errorMsg
        // Wraps the map so callers can't change it, e.g. toErrorMap("timeout") gives a read-only
        // {"message": "timeout"}.
        return Collections.unmodifiableMap(newMap)
    }

    protected fun toPendingFunction(callBack: AsFunction): AsPendingFunction {
        return jsEngine.toPendingFunction(callBack)
    }

    protected fun toPendingListener(listener: AsFunctionListener): AsPendingListener {
        return jsEngine.toPendingListener(listener)
    }
}

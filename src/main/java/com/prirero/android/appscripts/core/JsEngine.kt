package com.prirero.android.appscripts.core

import com.prirero.android.appscripts.core.changetracker.AsChangesPendingListener
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.core.jscallback.AsFunction
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingFunction
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingListener

import java.util.UUID

/**
 * The script engine as the app objects see it: makes the objects handed to scripts, tells JS
 * undefined apart, converts script values and functions. O is the engine's type of script values,
 * F its type of script functions. The engine in use registers itself as instance.
 */
abstract class JsEngine<O, F> {

    companion object {
        @Volatile
        private var current: JsEngine<Any, *>? = null

        /**
         * The registered engine (Kotlin reads JsEngine.instance, Java JsEngine.getInstance()).
         */
        @JvmStatic
        val instance: JsEngine<Any, *>
            @JvmName("instanceProperty") get() = getInstance()

        /**
         * IllegalStateException before an engine registered itself.
         */
        @JvmStatic
        fun getInstance(): JsEngine<Any, *> = current ?: throw IllegalStateException("No script engine is registered")

        @JvmStatic
        fun setInstance(engine: JsEngine<Any, *>) {
            current = engine
        }
    }

    /**
     * The executor that runs the scripts of this engine.
     */
    abstract val asExecutor: BaseAsExecutor

    abstract val undefined: Any

    /**
     * A new instance of the app object class as scripts see it (its script wrapper, or the object
     * itself when it adapts itself).
     */
    abstract fun <T> newObject(clazz: Class<T>): JsObjectAdapter<T>

    /**
     * The given self-adapting object as scripts see it.
     */
    abstract fun <T : JsObjectSelfAdapter> newJsAdapter(jsObject: T): JsObjectAdapter<T>

    abstract fun isUndefined(value: Any?): Boolean

    /**
     * A script value as a plain Java value: objects become maps, arrays lists, undefined null.
     */
    abstract fun toJava(value: Any?): Any?

    fun toPendingFunction(function: AsFunction): AsPendingFunction {
        return AsPendingFunction { args -> function.callback(*args) }
    }

    fun toPendingListener(listener: AsFunctionListener): AsPendingListener {
        return PendingListener(UUID.randomUUID().toString(), listener)
    }

    fun toChangesListener(listener: AsFunctionListener, docId: String): AsChangesPendingListener {
        return ChangesPendingListener(UUID.randomUUID().toString(), docId, listener)
    }

    private open class PendingListener(private val id: String, val listener: AsFunctionListener) : AsPendingListener {
        override fun getId(): String = id

        override fun trigger(vararg args: Any?) {
            listener.callback(*args)
        }
    }

    private class ChangesPendingListener(id: String, private val docId: String, listener: AsFunctionListener) :
            PendingListener(id, listener), AsChangesPendingListener {
        override fun getDocId(): String = docId
    }
}

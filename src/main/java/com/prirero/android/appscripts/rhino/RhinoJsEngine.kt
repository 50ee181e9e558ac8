package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.core.AppScriptExecutor
import com.prirero.android.appscripts.core.BaseAsExecutor
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.rhino.utils.RhinoJsUtils

import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

/**
 * The Rhino script engine. An app class ...appscripts.core.X.AsY with a Rhino script class
 * ...appscripts.rhino.X.RhinoAsY is handed to scripts as that class; a self-adapting app object as
 * it is (see RhinoJsObjectAdapter). New objects belong to the calling event loop's scope.
 */
object RhinoJsEngine : JsEngine<Any, Function>() {

    private const val CORE_PACKAGE = "com.prirero.android.appscripts.core."
    private const val RHINO_PACKAGE = "com.prirero.android.appscripts.rhino."

    /**
     * Makes Rhino the app's script engine: JsEngine.instance and AppScriptExecutor.getInstance()
     * give it from now on (the executor of the moment, also after a kill or re-init).
     */
    @JvmStatic
    fun register() {
        JsEngine.setInstance(this)
        AppScriptExecutor.setInstanceProvider { RhinoAsExecutor.getInstance() }
    }

    override val asExecutor: BaseAsExecutor
        get() = RhinoAsExecutor.getInstance()

    override val undefined: Any
        get() = Undefined.instance

    override fun isUndefined(value: Any?): Boolean = Undefined.isUndefined(value)

    override fun toJava(value: Any?): Any? = RhinoJsUtils.toJava(value)

    @Suppress("UNCHECKED_CAST")
    override fun <T> newObject(clazz: Class<T>): JsObjectAdapter<T> {
        val scope = RhinoAsExecutor.getInstance().scope
        val scriptClass = scriptClassOf(clazz)
        if (scriptClass != null) {
            val className = scriptClass.simpleName
            if (ScriptableObject.getProperty(scope, className) == Scriptable.NOT_FOUND) {
                RhinoJsUtils.defineClass(scope, scriptClass)
            }
            return Context.getCurrentContext().newObject(scope, className) as JsObjectAdapter<T>
        }
        val instance = clazz.getDeclaredConstructor().newInstance()
        if (instance is JsObjectSelfAdapter) {
            return RhinoJsObjectAdapter(scope, instance)
        }
        throw IllegalArgumentException("No script form of " + clazz.name)
    }

    override fun <T : JsObjectSelfAdapter> newJsAdapter(jsObject: T): JsObjectAdapter<T> {
        return RhinoJsObjectAdapter(RhinoAsExecutor.getInstance().scope, jsObject)
    }

    @Suppress("UNCHECKED_CAST")
    private fun scriptClassOf(clazz: Class<*>): Class<out AsScriptableObject<*>>? {
        val name = clazz.name
        if (!name.startsWith(CORE_PACKAGE)) {
            return null
        }
        val relative = name.substring(CORE_PACKAGE.length)
        val dot = relative.lastIndexOf('.')
        val scriptName = RHINO_PACKAGE + relative.substring(0, dot + 1) + "Rhino" + relative.substring(dot + 1)
        return try {
            val scriptClass = Class.forName(scriptName)
            if (AsScriptableObject::class.java.isAssignableFrom(scriptClass)) scriptClass as Class<out AsScriptableObject<*>> else null
        } catch (e: ClassNotFoundException) {
            null
        }
    }
}

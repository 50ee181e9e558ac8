package com.prirero.android.appscripts.core.context

import com.prirero.android.appscripts.core.JsObjectAdapter

/**
 * An app object that scripts can use as it is: it is its own adaptee.
 */
interface JsObjectSelfAdapter : JsObjectAdapter<Any> {
    override val adaptee: Any
        get() = this
}

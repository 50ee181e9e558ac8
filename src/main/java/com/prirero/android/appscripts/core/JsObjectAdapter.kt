package com.prirero.android.appscripts.core

/**
 * What the script engine hands to scripts for an app object (the adaptee).
 */
interface JsObjectAdapter<T> {
    val adaptee: T
}

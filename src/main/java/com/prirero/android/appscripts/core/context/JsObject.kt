package com.prirero.android.appscripts.core.context

import java.io.Serializable

/**
 * A plain data object handed to scripts (e.g. a ranged beacon).
 */
interface JsObject : Serializable

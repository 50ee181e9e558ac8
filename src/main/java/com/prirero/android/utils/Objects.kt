package com.prirero.android.utils

import kotlin.jvm.JvmStatic

object Objects {

    /**
     * Helper function to tell us whether two objects are equal
     */
    @JvmStatic
    fun equal(a: Any?, b: Any?): Boolean {
        // Null-safe equality: two nulls are equal, and null never equals a non-null value.
        return a == b || a != null && a == b
    }

}

/*
 * Holds the four padding values of a view, one per side, as a value type.
 */
package com.prirero.android.helpers

data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

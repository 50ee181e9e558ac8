package com.prirero.android.utils.image

import android.graphics.Color

/**
 * Style of border of circle bitmap
 *
 * @param strokeWidthInDp width of circle border in dp
 * @param borderColor color of circle border
 */
data class CircleBorderStyle(val strokeWidthInDp: Int = 2, val borderColor: Int = Color.BLACK)

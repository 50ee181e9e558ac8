package com.pspdfkit.framework

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import com.pspdfkit.preferences.PSPDFKitPreferences

/**
 * Helper class to work with a list of colors that are used recently by the user.
 */
internal class RecentColorStore(private val context: Context) {

    /** The PSPDFKitPreferences instance to communicate with the persistent storage. */
    private val preferences = PSPDFKitPreferences.get(context)

    /** The list of recently used colors. */
    val recentlyUsedColors: MutableList<Int>
        get() = preferences.getRecentlyUsedColors()

    /**
     * Adds a new color to be saved as a recently used color.
     * @param color The color.
     */
    fun addRecentlyUsedColor(@ColorInt color: Int) {
        // Fully transparent colors are never recorded, so picking "no color" leaves the list
        // unchanged.
        if (Color.alpha(color) == 0) {
            return
        }
        // Moving an existing color to the front keeps the list free of duplicates, newest first.
        val colors = recentlyUsedColors
        // Check whether the given color is actually new
        if (colors.contains(color)) {
            // The given color is not new, remove it and we'll add it as the first entry later
            colors.remove(color)
        }
        // Place the given color as the first entry and save the new array
        colors.add(0, color)

        // Truncate the array to keep at most 18 recently used colors
        while (colors.size > 18) {
            // The oldest entries sit at the end, so they are the ones dropped.
            colors.removeAt(colors.size - 1)
        }

        // Nothing is persisted until the list is assigned back here.
        preferences.recentlyUsedColors = colors
    }
}

package com.pspdfkit.framework

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/**
 * Generator for palette of colors based on given one, containing a predefined number of colors with changing lightness
 * followed by the same number of colors with changing hue.
 */
internal class ColorPaletteGenerator {

    /**
     * Generate a palette of colors based on given color, with brightness and hue separately changing in natural increments.
     *
     * @param color The base color, will have the base brightness and saturation, but the resulting palette will contain more variants.
     *
     * @param colorCountBothFirstAndSecondHalf The count of colors to generate for both the brightness and the hue changes (for each of both).
     *
     * @return The color list with navigated brightness and hue.
     */
    fun generatePalette(@ColorInt color: Int, colorCountBothFirstAndSecondHalf: Int): List<Int> {
        val colors: MutableList<Int> = arrayListOf()

        // Convert the initial color to HSL
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)

        if (hsl[1] == 0f) {
            // The saturation of our color is 0, we should only adjust the brightness
            val step = 1f / (colorCountBothFirstAndSecondHalf - 1)
            // Greys get evenly spaced lightness from black to white. For example, a count of 5
            // gives a step of 0.25 and lightness values of 0, 0.25, 0.5, 0.75 and 1.
            var startBrightness = 0f

            for (i in 0 until colorCountBothFirstAndSecondHalf) {
                val modifiedColor = floatArrayOf(0f, 0f, startBrightness)
                val c = ColorUtils.HSLToColor(modifiedColor)

                colors.add(c)
                startBrightness += step
            }

            // Greys return only colorCountBothFirstAndSecondHalf colors, because changing hue has
            // no effect at zero saturation.
            return colors
        }

        // Start generating a palette of colors - changing the brightness value, prioritizing colors close to the initial value
        // Because we're using colors that can be "too light" or "too dark", we want to limit the contrast we're ok with
        var startBrightness = 0.1f
        // If we're too dark or too light, start from a brightness we're closer to.
        val baseBrightness = if ((hsl[2] <= 0.1f || hsl[2] >= 0.9f)) 0.5f else hsl[2]
        // Half of the colors should be dark colors, with highest priority on those close to the initial color
        val darkColorCount = colorCountBothFirstAndSecondHalf / 2
        // The rest of the colors should be light colors, with highest priority on those close to the initial color
        // They need one step fewer, since the last color has to end at the upper brightness limit
        val lightColorCount = colorCountBothFirstAndSecondHalf - darkColorCount - 1

        // Determine the two steps based on the number of colors and proximity to the initial brightness
        val darkColorStep = (baseBrightness - 0.1f) / darkColorCount
        // Example with a count of 10 and a base of 0.5: there are 5 dark and 4 light steps, with a
        // dark step of 0.08 and a light step of 0.1. Lightness runs 0.1, 0.18, 0.26, 0.34, 0.42,
        // 0.5, 0.6, 0.7, 0.8, 0.9.
        val lightColorStep = (0.9f - baseBrightness) / lightColorCount

        // Now generate all the colors, modifying only the brightness value
        for (i in 0 until colorCountBothFirstAndSecondHalf) {
            // Copy so hue and saturation are kept and hsl stays untouched for the hue loop.
            val modifiedHsl = hsl.copyOf()
            modifiedHsl[2] = startBrightness

            val c = ColorUtils.HSLToColor(modifiedHsl)
            colors.add(c)

            // Now update the next brightness value.
            if (i < darkColorCount) {
                startBrightness += darkColorStep
            } else {
                startBrightness += lightColorStep
            }
        }

        // Ends with brightness value 0.9.

        // Begin generating a cycle of different hues
        // We start 80 degrees less than our original hue and add 160/colorCountBothFirstAndSecondHalf to it every time
        val hueStep = 160f / colorCountBothFirstAndSecondHalf
        // Example with hue 200 and a count of 8: the step is 20, and the hues are 120, 140, and so
        // on up to 260. The +80 end is never reached.
        var hueOffset = -80f + hsl[0]
        for (i in 0 until colorCountBothFirstAndSecondHalf) {
            // hueOffset is never below -80, so a single +360 keeps the remainder non-negative.
            // Kotlin's % keeps the sign of the dividend.
            val modifiedColor = hsl.copyOf()

            // Add 360 to make sure the modular arithmetic is correct
            modifiedColor[0] = (360f + hueOffset) % 360f

            val c = ColorUtils.HSLToColor(modifiedColor)
            colors.add(c)

            hueOffset += hueStep
        }

        return colors
    }
}

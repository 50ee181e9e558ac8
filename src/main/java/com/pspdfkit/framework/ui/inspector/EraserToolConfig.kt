/*
 * Reads the eraser outline color from the current theme once, when the object is built, resolving
 * it through the eraser style attribute and then the default eraser style, and falls back to a
 * dark gray color resource when neither sets it.
 */
package com.pspdfkit.framework.ui.inspector

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * Wrapper class for eraser tool customizations.
 */
class EraserToolConfig(private val context: Context) {
    @ColorInt
    val outlineColor: Int

    init {
        val theme = context.theme
        val styledAttrs = theme.obtainStyledAttributes(null, styleableAttrs, styleAttr, defaultStyleRes)

        outlineColor = styledAttrs.getColor(
            R.styleable.pspdf__EraserTool_pspdf__eraserOutlineColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)
        )

        // The color is read before this call because the typed array goes back to a shared pool
        // here and must not be used afterwards.
        styledAttrs.recycle()
    }

    companion object {
        @StyleableRes private val styleableAttrs = R.styleable.pspdf__EraserTool
        @AttrRes private val styleAttr = R.attr.pspdf__eraserStyle
        @StyleRes private val defaultStyleRes = R.style.PSPDFKit_EraserTool
    }
}

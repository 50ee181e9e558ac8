/*
 * Draws a dashed line under every line of text in a color the caller can change. The line is 1dp
 * wide, with 2dp dashes and 2dp gaps, and sits 2dp below each text baseline. It is drawn before
 * the text, so the text paints over it.
 */
package com.pspdfkit.framework.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import com.pspdfkit.framework.DimensionUtils
import com.pspdfkit.ui.LocalizedTextView

/**
 * Simple text view that displays a line below each line of text in desired color.
 */
class UnderlinedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LocalizedTextView(context, attrs, defStyleAttr) {

    private val underlinePaint: Paint
    /**
     * A reused rectangle that getLineBounds fills, so no object is created per line while drawing.
     */
    private val bounds = Rect()

    var underLineColor: Int
        get() = underlinePaint.color
        set(underLineColor) {
            underlinePaint.color = underLineColor
            // Invalidating redraws the view so the new color shows at once.
            invalidate()
        }

    init {
        val paint = Paint()
        paint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics)
        paint.style = Paint.Style.STROKE
        paint.color = Color.BLUE
        paint.pathEffect = DashPathEffect(floatArrayOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics)), 0f)
        underlinePaint = paint

        // Clears the will-not-draw flag so this view's onDraw, and with it the underline, runs.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        val lineCount = lineCount
        val paint = underlinePaint
        val bounds = bounds
        for (i in 0 until lineCount) {
            // getLineBounds fills the rectangle with the line's horizontal extent and returns its
            // baseline y, which the underline is offset from.
            val baseline = getLineBounds(i, bounds)
            canvas.drawLine(bounds.left.toFloat(), baseline + DimensionUtils.dpToPx(context, 2f), bounds.right.toFloat(), baseline + DimensionUtils.dpToPx(context, 2f), paint)
        }
        super.onDraw(canvas)
    }
}

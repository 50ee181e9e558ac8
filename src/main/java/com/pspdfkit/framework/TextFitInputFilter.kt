package com.pspdfkit.framework

import android.graphics.Rect
import android.text.DynamicLayout
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint

class TextFitInputFilter (private val textView: AutoSizeTextView) : InputFilter {

    private val textBounds = Rect()

    /**
     * Returns null to accept the input as is, otherwise the longest prefix of it that still fits;
     * may be empty, rejecting the input.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val input = source.subSequence(start, end)
        var append = input

        // Make a temporary text paint to not change the text view's paint.
        val paintTemp = TextPaint()
        // Copied so setting textSize on it does not resize the view's own text.
        paintTemp.set(textView.paint)

        val maxWid: Int
        val maxHei: Int

        if (textView.maxLines == 1) {
            // Width minus padding: 200 with 10 on each side gives 180.
            maxWid = textView.width - textView.paddingLeft - textView.paddingRight

            while (append.isNotEmpty()) {
                val comb = dest.replaceRange(dstart, dend, append).toString()
                paintTemp.textSize = textView.calculateTextSize(comb)
                paintTemp.getTextBounds(comb, 0, comb.length, textBounds)
                // Text must be strictly narrower than the available width; each pass drops the
                // last input character.
                if (textBounds.width() >= maxWid) {
                    append = append.dropLast(1)
                } else {
                    break
                }
            }
        } else {
            // MaxLines is not equal to one.
            maxHei = textView.getHeight() - textView.getPaddingBottom() - textView.getPaddingTop()
            val comb = SpannableStringBuilder(dest.replaceRange(dstart, dend, append))

            // Create a DynamicLayout with the old layout's params, then iterate as long as we need to fit the text inside our boundaries.
            val oldLayout = textView.layout ?: return null

            // The layout follows comb, so replacing comb's contents below updates its line count
            // and height.
            val newLayout = DynamicLayout(comb, paintTemp, oldLayout.width, oldLayout.alignment, oldLayout.spacingMultiplier, oldLayout.spacingAdd, false)

            while (append.isNotEmpty()) {
                paintTemp.textSize = textView.calculateTextSize(comb.toString())
                // Drop characters while the text spans more than one line and exceeds the available height.
                if (newLayout.lineCount != 1 && newLayout.height >= maxHei) {
                    append = append.dropLast(1)
                    // Replace the characters in the destination text representation.
                    comb.replace(0, comb.length, dest.replaceRange(dstart, dend, append))
                } else {
                    break
                }
            }
        }
        return if (append == input) {
            // Null keeps the original input unchanged.
            null
        } else {
            append
        }
    }
}

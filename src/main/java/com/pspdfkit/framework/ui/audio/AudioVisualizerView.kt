/*
 * Draws a waveform from 16-bit mono samples, fitted to the view's width. setSamples rebuilds the
 * shared Path with one point per pixel column and posts a redraw. onDraw strokes that Path, or a
 * flat center line when it is empty. Both methods hold the view's lock, so a draw never sees a
 * half-built Path.
 */
package com.pspdfkit.framework.ui.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import java.nio.ByteBuffer

/** Simple view that visualizes 16 bit mono audio samples.
 * Samples set in the view are downsampled to the number of pixels displayed on the x axis.
 */
class AudioVisualizerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)

    private val paint: Paint = Paint()
    private val path: Path = Path()

    init {
        paint.color = Color.BLACK
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        paint.isAntiAlias = true
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!path.isEmpty) {
            canvas.drawPath(path, paint)
        } else {
            // Draw center.
            val y = height / 2f
            canvas.drawLine(0f, y, width.toFloat(), y, paint)
        }
    }

    @Synchronized
    fun setSamples(samples: ByteBuffer?) {
        path.reset()
        // One 16-bit sample needs at least two bytes, and a zero width (before layout) leaves the
        // path empty, so only the center line shows.
        if (samples != null && samples.remaining() > 1 && width != 0) {
            // Shorts are read in the ByteBuffer's own byte order, starting at its current
            // position.
            val shortBuffer = samples.asShortBuffer()

            // Mono audio: one sample per frame.
            val numberOfSamples = shortBuffer.limit() / 1

            val w = width
            val centerY = height / 2f

            for (dx in 0 until w) {
                // Column dx reads the sample at the same fraction of the buffer: with w = 200 and
                // 44100 samples, dx = 100 reads index 22050.
                val index = ((dx / w.toFloat()) * numberOfSamples).toInt()
                val p = shortBuffer[index * 1]
                val x = dx.toFloat()
                // A sample of 32767 lands at y = 0 (the top), 0 lands at the center, and negative
                // values fall below it.
                val y = centerY - p / 32767f * centerY
                if (dx == 0) {
                    path.moveTo(x, y)
                } else {
                    path.lineTo(x, y)
                }
            }
        }
        postInvalidate()
    }

    fun setWaveformColor(@ColorInt waveformColor: Int) {
        paint.color = waveformColor
    }

}

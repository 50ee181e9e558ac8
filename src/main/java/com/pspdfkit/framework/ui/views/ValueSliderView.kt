/*
 * Keeps a label, a seek bar and a numeric text field in step for one integer value in a range. The
 * seek bar counts from zero, so its progress is the value minus the minimum. For example, with a
 * range of 10 to 50 the seek bar max is 40, and a value of 25 is progress 15. setLabelAndRange has
 * to run first, because it sets the range and wires both inputs back into setValue.
 */
package com.pspdfkit.framework.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.pspdfkit.R
import com.pspdfkit.framework.CollectionUtils
import com.pspdfkit.ui.editor.UnitSelectionEditText

/**
 * Value Slider View that allows to enter and modify a value on predefined range.
 */
class ValueSliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    private val seekBar: SeekBar
    private val unitEditText: UnitSelectionEditText
    private val labelView: TextView

    private var minValue: Int = 0
    private var maxValue: Int = 0

    var listener: ((value: Int) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.pspdf__value_slider, this)
        orientation = LinearLayout.VERTICAL

        labelView = findViewById(R.id.pspdf__sliderLabel)
        seekBar = findViewById(R.id.pspdf__sliderSeekBar)
        unitEditText = findViewById(R.id.pspdf__sliderUnitEditText)
    }

    /**
     * Adds the minimum back to the zero-based progress. For example, progress 15 in a range
     * starting at 10 gives 25.
     */
    fun getValue(): Int {
        return seekBar.progress + minValue
    }

    fun setLabelAndRange(label: String, minRange: Int, maxRange: Int, value: Int) {
        minValue = minRange
        maxValue = maxRange

        labelView.text = label
        // Values typed into the field go through setValue with notification on, so they are
        // clamped and reported like slider drags.
        unitEditText.setUnitLabel("%d", value, minRange, maxRange, object : UnitSelectionEditText.UnitSelectionListener {
            override fun onValueSet(textView: UnitSelectionEditText, newValue: Int) {
                this@ValueSliderView.setValue(newValue)
            }
        })
        seekBar.max = maxRange - minRange
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val newValue = CollectionUtils.clamp(progress + minRange, minRange, maxRange)
                // fromUser decides notification, so only drags by the user reach the listener,
                // while changes made in code just refresh the text.
                this@ValueSliderView.setValue(newValue, fromUser)
                unitEditText.focusCheck()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // The starting value is applied without notifying, and so without clamping.
        setValue(value, false)
    }

    fun setValue(value: Int, notify: Boolean = true) {
        // Only notifying calls clamp. With notify false, the value is used as given.
        val newValue = if (notify) CollectionUtils.clamp(value, minValue, maxValue) else value
        seekBar.progress = newValue - minValue
        unitEditText.setTextToFormat(newValue)

        if (notify) {
            listener?.invoke(newValue)
        }
    }
}

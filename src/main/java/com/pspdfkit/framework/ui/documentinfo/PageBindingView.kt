/*
 * Shows one page binding as a tinted icon and a title inside a LinearLayout inflated from a layout
 * resource. Changing the binding, the colors or the selected state all lead to updateAppearance.
 * When selected, it uses the single selected color for both icon and text; otherwise it uses the
 * separate unselected icon and text colors.
 */
package com.pspdfkit.framework.ui.documentinfo

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.framework.DimensionUtils

/** Visualizes a page binding.
 *
 * Based on the "selected" attribute, it will set the icon / text color to external colors.
 */
internal class PageBindingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * The initializer sets the backing field directly without running the setter, so
     * updateAppearance is not called before iconView and titleView exist.
     */
    var pageBinding = PageBinding.LEFT_EDGE
        set(value) {
            field = value
            updateAppearance()
        }

    private val iconView: ImageView
    private val titleView: TextView

    @ColorInt private var unselectedTextColor = Color.BLACK
    @ColorInt private var unselectedIconColor = Color.BLACK
    @ColorInt private var selectedColor = Color.BLUE

    init {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the inflated children become children of this view and
        // findViewById below can reach them.
        inflater.inflate(R.layout.pspdf__page_binding_view, this, true)

        iconView = findViewById(R.id.pspdf__document_info_binding_icon)
        titleView = findViewById(R.id.pspdf__document_info_binding_title)
    }

    fun setColors(@ColorInt unselectedTextColor: Int, @ColorInt unselectedIconColor: Int, @ColorInt selectedColor: Int) {
        this.unselectedTextColor = unselectedTextColor
        this.unselectedIconColor = unselectedIconColor
        this.selectedColor = selectedColor
        updateAppearance()
    }

    override fun setSelected(selected: Boolean) {
        // The base state is stored first because updateAppearance reads isSelected.
        super.setSelected(selected)
        updateAppearance()
    }

    private fun updateAppearance() {
        // Update colors.
        val iconColor = if (isSelected) selectedColor else unselectedIconColor
        val textColor = if (isSelected) selectedColor else unselectedTextColor
        titleView.setTextColor(textColor)

        // Update icon and text.
        if (pageBinding == PageBinding.LEFT_EDGE) {
            titleView.text = DimensionUtils.getString(context, R.string.pspdf__page_binding_left)
            iconView.setImageDrawable(DimensionUtils.getTintedDrawable(context, R.drawable.pspdf__document_binding_left, iconColor))
        } else {
            titleView.text = DimensionUtils.getString(context, R.string.pspdf__page_binding_right)
            iconView.setImageDrawable(DimensionUtils.getTintedDrawable(context, R.drawable.pspdf__document_binding_right, iconColor))
        }
    }
}

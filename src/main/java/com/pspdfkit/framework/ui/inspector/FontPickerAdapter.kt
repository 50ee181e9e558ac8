/*
 * Shows a list of fonts where each row is drawn in that font's own typeface and only the row
 * matching the selected font shows a checkmark. Tapping a row makes its font the selection at once
 * and then asks the listener whether to keep it. If the listener accepts, the old row's checkmark
 * is cleared and the new row's is shown. If it refuses, the previous font is restored. The
 * selected font is the state that binding and clicking share, and the companion accessors read or
 * replace it from outside.
 */
package com.pspdfkit.framework.ui.inspector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

internal class FontPickerAdapter(context: Context, private val recyclerView: RecyclerView, private val fonts: List<Font>, private var selectedFont: Font, private val listener: FontPickerInspectorView.FontPickerListener) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    companion object {
        @JvmStatic fun getListener(owner: FontPickerAdapter) = owner.listener
        @JvmStatic fun getFonts(owner: FontPickerAdapter) = owner.fonts
        @JvmStatic fun getSelectedFont(owner: FontPickerAdapter) = owner.selectedFont
        @JvmStatic fun setSelectedFont(owner: FontPickerAdapter, font: Font) { owner.selectedFont = font }
        @JvmStatic fun getRecyclerView(owner: FontPickerAdapter) = owner.recyclerView
    }

    override fun getItemCount(): Int {
        return fonts.size
    }

    /**
     * A fresh click listener is attached on each bind so it holds this row's font and holder,
     * since holders are reused for other positions.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as FontViewHolder
        val font = fonts[position]
        viewHolder.textView.typeface = font.defaultTypeface
        viewHolder.textView.text = font.name
        if (font == selectedFont) {
            viewHolder.checkmark.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the checkmark's space, so row text stays aligned
            // whether or not a row is selected.
            viewHolder.checkmark.visibility = View.INVISIBLE
        }

        viewHolder.itemView.setOnClickListener(FontItemClickListener(font, viewHolder))
        viewHolder.itemView.tag = font
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.pspdf__view_inspector_font_list_item, parent, false)
        return FontViewHolder(view)
    }

    internal class FontViewHolder(root: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(root) {
        val textView: TextView
        val checkmark: View

        init {
            textView = itemView.findViewById(R.id.pspdf__font_view)
            checkmark = itemView.findViewById(R.id.pspdf__font_checkmark)
        }
    }

    private inner class FontItemClickListener internal constructor(private val font: Font, private val viewHolder: FontViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            // The previous selection is kept so it can be restored if the listener refuses, or
            // found in the list to clear its checkmark.
            val oldSelection = selectedFont

            // The new font is set before the listener runs, so the listener already sees the
            // tentative choice through the adapter's accessors.
            selectedFont = font
            if (listener.onFontSelected(font)) {
                // Find old view holder if still attached; else its row is rebound when shown again.
                val oldPosition = fonts.indexOf(oldSelection)
                val oldSelectionViewHolder = recyclerView.findViewHolderForAdapterPosition(oldPosition) as? FontViewHolder
                if (oldSelectionViewHolder != null) {
                    oldSelectionViewHolder.checkmark.visibility = View.INVISIBLE
                } else {
                    // The old row is off screen, so it is marked changed and shows no checkmark
                    // when it is bound again.
                    notifyItemChanged(oldPosition)
                }

                viewHolder.checkmark.visibility = View.VISIBLE
            } else {
                // Button was not selected, revert.
                selectedFont = oldSelection
            }
        }
    }
}

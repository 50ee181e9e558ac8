package com.pspdfkit.framework.ui.inspector;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.ui.fonts.Font;

/**
 * Click handler for one font row. It moves the checkmark from the previously selected font to this
 * one.
 */
final class FontItemClickListener implements View.OnClickListener {
    final FontPickerAdapter owner;
    final Font font;
    final FontPickerAdapter.FontViewHolder holder;

    @Override
    public final void onClick(View view) {
        // The listener hears of the choice before the adapter's selection state changes.
        FontPickerAdapter.getListener(owner).onFontSelected(font);
        // Finds the old selection's position before selectedFont is overwritten below. Swapping
        // the order would look up the new font instead.
        int oldIndex = FontPickerAdapter.getFonts(owner).indexOf(FontPickerAdapter.getSelectedFont(owner));
        RecyclerView.ViewHolder viewHolder = FontPickerAdapter.getRecyclerView(owner).findViewHolderForAdapterPosition(oldIndex);
        if (!(viewHolder instanceof FontPickerAdapter.FontViewHolder)) {
            viewHolder = null;
        }
        FontPickerAdapter.FontViewHolder fontViewHolder = (FontPickerAdapter.FontViewHolder) viewHolder;
        // If the old row has a bound holder, its checkmark is hidden directly.
        // Otherwise the adapter is asked to rebind that position.
        if (fontViewHolder != null) {
            fontViewHolder.getCheckmark().setVisibility(View.INVISIBLE);
        } else {
            owner.notifyItemChanged(oldIndex);
        }
        FontPickerAdapter.setSelectedFont(owner, font);
        // The clicked row shows its checkmark without waiting for a rebind.
        holder.getCheckmark().setVisibility(View.VISIBLE);
    }

    FontItemClickListener(FontPickerAdapter fontPickerAdapter, Font font, FontPickerAdapter.FontViewHolder fontViewHolder) {
        this.owner = fontPickerAdapter;
        this.font = font;
        this.holder = fontViewHolder;
    }
}

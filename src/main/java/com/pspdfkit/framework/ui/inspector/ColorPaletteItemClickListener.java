/*
 * Handles a tap on one palette swatch. It asks the palette to select the stored index and, only
 * when that call returns true, reports the index to the palette's color-picked listener if one is
 * set.
 */
package com.pspdfkit.framework.ui.inspector;

import android.view.View;

final class ColorPaletteItemClickListener implements View.OnClickListener {
    final ColorPaletteView palette;
    final int colorIndex;

    @Override
    public final void onClick(View view) {
        if (palette.selectColor(colorIndex)) {
            ColorPaletteView.ColorPickedListener onColorPickedListener = palette.getOnColorPickedListener();
            if (onColorPickedListener != null) {
                onColorPickedListener.onColorPicked(palette, colorIndex);
            }
        }
    }

    ColorPaletteItemClickListener(ColorPaletteView colorPaletteView, int colorIndex) {
        this.palette = colorPaletteView;
        this.colorIndex = colorIndex;
    }
}

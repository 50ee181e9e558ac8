package com.pspdfkit.framework.ui.inspector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DimensionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A row of colour swatches, one of which may be selected (drawn with a ring). A tap on a swatch
 * selects it and, when the selection changed, tells the colour picked listener.
 */
public class ColorPaletteView extends LinearLayout {

    public interface ColorPickedListener {
        void onColorPicked(@NonNull ColorPaletteView view, int colorIndex);
    }

    private static final float SWATCH_DP = 32f;
    private static final float RING_DP = 3f;

    @NonNull private List<Integer> colors = Collections.emptyList();
    private int selectedIndex = -1;
    @Nullable private ColorPickedListener onColorPickedListener;

    public ColorPaletteView(Context context) {
        this(context, null);
    }

    public ColorPaletteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Replaces the swatches; the selection is cleared. */
    public void setColors(@NonNull List<Integer> colors) {
        this.colors = new ArrayList<>(colors);
        selectedIndex = -1;
        removeAllViews();
        int size = (int) DimensionUtils.dpToPx(getContext(), SWATCH_DP);
        for (int i = 0; i < this.colors.size(); i++) {
            View swatch = new View(getContext());
            swatch.setOnClickListener(new ColorPaletteItemClickListener(this, i));
            addView(swatch, new LayoutParams(size, size));
        }
        refreshSwatches();
    }

    @NonNull
    public List<Integer> getColors() {
        return Collections.unmodifiableList(colors);
    }

    /** The selected colour's index, -1 for none. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Selects the colour if it is one of the palette's; -1 when not. */
    public void setSelectedColor(@ColorInt int color) {
        selectedIndex = colors.indexOf(color);
        refreshSwatches();
    }

    /**
     * Selects the swatch at the index. False (nothing changes) for an index outside the palette
     * or the swatch already selected.
     */
    public boolean selectColor(int colorIndex) {
        if (colorIndex < 0 || colorIndex >= colors.size() || colorIndex == selectedIndex) {
            return false;
        }
        selectedIndex = colorIndex;
        refreshSwatches();
        return true;
    }

    @Nullable
    public ColorPickedListener getOnColorPickedListener() {
        return onColorPickedListener;
    }

    public void setOnColorPickedListener(@Nullable ColorPickedListener listener) {
        onColorPickedListener = listener;
    }

    private void refreshSwatches() {
        int ring = (int) DimensionUtils.dpToPx(getContext(), RING_DP);
        for (int i = 0; i < getChildCount() && i < colors.size(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(colors.get(i));
            if (i == selectedIndex) {
                drawable.setStroke(ring, Color.WHITE);
            }
            getChildAt(i).setBackground(drawable);
            getChildAt(i).setSelected(i == selectedIndex);
        }
    }
}

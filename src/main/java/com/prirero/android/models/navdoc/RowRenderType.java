package com.prirero.android.models.navdoc;

import androidx.annotation.LayoutRes;

/**
 * How the rows of a list are drawn: as full-width rows or as grid cells, each with its layout.
 * {@link #renderRowLayout()} and {@link #renderCellLayout()} pick one; the row form is the
 * starting one.
 */
public class RowRenderType {

    public static final String ROW_THEME_KEY = "list_row";
    public static final String CELL_THEME_KEY = "grid_cell";

    @LayoutRes
    private final int rowLayoutId;
    @LayoutRes
    private final int cellLayoutId;
    private boolean cell;

    public RowRenderType(@LayoutRes int rowLayoutId, @LayoutRes int cellLayoutId) {
        this.rowLayoutId = rowLayoutId;
        this.cellLayoutId = cellLayoutId;
    }

    public void renderCellLayout() {
        cell = true;
    }

    public void renderRowLayout() {
        cell = false;
    }

    public boolean isCell() {
        return cell;
    }

    @LayoutRes
    public int getResourceId() {
        return cell ? cellLayoutId : rowLayoutId;
    }

    /** The key of these rows' directives in a nav theme. */
    public String getThemeKey() {
        return cell ? CELL_THEME_KEY : ROW_THEME_KEY;
    }
}

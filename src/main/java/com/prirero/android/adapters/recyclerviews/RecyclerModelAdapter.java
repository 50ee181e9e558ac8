package com.prirero.android.adapters.recyclerviews;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.RenderableNavDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over the row models of a nav document's list, themed with the document's
 * row directives.
 *
 * @param <N>  the nav document
 * @param <VH> the row view holder
 * @param <R>  the row model
 */
public abstract class RecyclerModelAdapter<N extends NavDoc, VH extends RecyclerModelAdapter.ViewHolder, R>
        extends RecyclerView.Adapter<VH> {

    /** Render key of a row's image. */
    public static final String IMG = "img";

    protected final List<R> list = new ArrayList<>();
    protected final N navDoc;

    protected RecyclerModelAdapter(N navDoc) {
        this.navDoc = navDoc;
    }

    public void addItem(int position, R item) {
        list.add(position, item);
        notifyItemInserted(position);
    }

    public void replaceItem(R item, int position) {
        list.set(position, item);
        notifyItemChanged(position);
    }

    public R getItem(int position) {
        return list.get(position);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    /** -1 when empty. */
    public int getLastPosition() {
        return list.size() - 1;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The directives of the rows: the theme's row directives for the document's screen, with the
     * document's own row theme on top.
     */
    public JsonNode getRowDirectives() {
        final JsonNode override = navDoc instanceof RenderableNavDoc ? ((RenderableNavDoc) navDoc).getRowThemeOverride() : null;
        return ThemeHelper.getInstance().getEventTheme()
                .getRow(null, ThemeHelper.getInstance().getEventTheme().getNav(navDoc), override);
    }

    /** Gives the row the background of the row directives. */
    public void themeView(VH holder, R rowInfo) {
        Themer.themeBackgroundView(holder.itemView, getRowDirectives());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

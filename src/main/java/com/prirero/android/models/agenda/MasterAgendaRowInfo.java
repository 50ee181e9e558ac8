/*
 * Draws an expandable agenda row whose inline rows are nested agenda rows loaded on demand.
 * Expanding draws the cached rows, or first fetches them from the slot data source while a
 * progress bar shows; collapsing removes them. Each inline row gets a holder through AgendaRowType
 * and is bound by its own class, so master rows can nest. Taps on other inline rows run their
 * actions. The expanded flag and the row list live on the model, so a rebound holder redraws the
 * same state.
 */
package com.prirero.android.models.agenda;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MasterAgendaRowInfo extends BaseAgendaRowInfo {
    private static final long serialVersionUID = -9032894892149478369L;
    /**
     * Null until the first load returns; the list is then cached, so later expansions skip the
     * data source.
     */
    private List<BaseAgendaRowInfo> inlineRows;
    private DataSource slotDs;
    /**
     * Set from the JSON expanded key and by onClick; decides what bindToViewholder draws.
     */
    private boolean expanded;

    /**
     * Null or empty rows start a load from the data source. The load callback stores the result
     * and calls back here to draw it, unless it is empty.
     */
    private void displaySlotRows(List<BaseAgendaRowInfo> inlineRows, final AgendaDayRecyclerAdapter.MasterAgendaViewHolder holder) {
        if (inlineRows == null || inlineRows.isEmpty()) {
            loadSlotsFromDs(holder);
            return;
        }
        // Cleared first, so redrawing into a layout that is already filled does not duplicate
        // rows.
        holder.innerLayouts.removeAllViews();
        for (int i = 0; i < inlineRows.size(); i++) {
            final BaseAgendaRowInfo info = inlineRows.get(i);
            // The row's type string picks the view type, whose factory creates a holder inside the
            // inner layout.
            AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder slotHolder = AgendaRowType.fromViewType(AgendaRowType.fromTypeString(info.getRowType()).getViewType()).createViewHolder(holder.innerLayouts);
            info.bindToViewholder(slotHolder, i);
            // Nested master rows toggle themselves; other rows run each action on a copy of its
            // map.
            slotHolder.itemView.setOnClickListener(view -> {
                if (slotHolder instanceof AgendaDayRecyclerAdapter.MasterAgendaViewHolder) {
                    ((MasterAgendaRowInfo) info).onClick((AgendaDayRecyclerAdapter.MasterAgendaViewHolder) slotHolder);
                } else {
                    if (info.getActions() != null) {
                        for (Map<String, Object> action : info.getActions()) {
                            NavEventsUtils.runEvent(new HashMap<>(action));
                        }
                    }
                }
            });
            holder.innerLayouts.addView(slotHolder.itemView);
        }
        // Turns the arrow to the expanded position.
        holder.expandCollapse.animate().rotation(180).setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void hideSlots(AgendaDayRecyclerAdapter.MasterAgendaViewHolder holder) {
        holder.innerLayouts.removeAllViews();
    }

    private void hideSubtitleIfNullOrEmpty(AgendaDayRecyclerAdapter.MasterAgendaViewHolder holder) {
        if (TextUtils.isEmpty(subtitle)) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(subtitle);
        }
    }

    private void loadSlotsFromDs(final AgendaDayRecyclerAdapter.MasterAgendaViewHolder holder) {
        // The progress bar replaces the arrow until the load returns.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.expandCollapse.setVisibility(View.INVISIBLE);
        SourceLoader.forDataSource(slotDs, null).loadTypedSource(new TypeReference<List<BaseAgendaRowInfo>>() {
        }, new TypedSourceConsumer<List<BaseAgendaRowInfo>>() {
            @Override
            public void onTypedSourceLoaded(List<BaseAgendaRowInfo> agendaRowInfos) {
                // Stored even when empty, but an empty list is not drawn; since displaySlotRows
                // treats an empty list as not loaded, the next expand loads again.
                inlineRows = agendaRowInfos;
                holder.progressBar.setVisibility(View.GONE);
                holder.expandCollapse.setVisibility(View.VISIBLE);
                holder.expandCollapse.animate().rotation(180).setInterpolator(new AccelerateDecelerateInterpolator());
                if (inlineRows != null && !inlineRows.isEmpty()) {
                    displaySlotRows(inlineRows, holder);
                }
            }
        });
    }

    @Override
    public void bindToViewholder(AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder genericHolder, int pos) {
        if (genericHolder instanceof AgendaDayRecyclerAdapter.MasterAgendaViewHolder) {
            AgendaDayRecyclerAdapter.MasterAgendaViewHolder holder = (AgendaDayRecyclerAdapter.MasterAgendaViewHolder) genericHolder;
            holder.startTime.setText(start);
            holder.endTime.setText(end);
            holder.title.setText(title);
            holder.title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            hideSubtitleIfNullOrEmpty(holder);
            // Cleared before the state check, so a recycled holder starts without another row's
            // slots.
            holder.innerLayouts.removeAllViews();
            if (expanded) {
                // Set at once rather than animated, so a rebound expanded row shows the arrow
                // already turned.
                holder.expandCollapse.setRotation(180);
                displaySlotRows(inlineRows, holder);
            } else {
                holder.expandCollapse.setRotation(0);
                hideSlots(holder);
            }
            holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public List<BaseAgendaRowInfo> getInlineRows() {
        return inlineRows;
    }

    /**
     * Expanding may start a data source load when no rows are cached; collapsing turns the arrow
     * back to 0 and removes the inline views but keeps the cached rows.
     */
    public void onClick(AgendaDayRecyclerAdapter.MasterAgendaViewHolder holder) {
        if (!expanded) {
            setExpanded(true);
            displaySlotRows(inlineRows, holder);
        } else {
            setExpanded(false);
            holder.expandCollapse.setVisibility(View.VISIBLE);
            holder.expandCollapse.animate().rotation(0).setInterpolator(new AccelerateDecelerateInterpolator());
            hideSlots(holder);
        }
    }

    @SuppressWarnings("unused")
    @JsonProperty("expanded")
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @SuppressWarnings("unused")
    @JsonProperty("in_slots_ds")
    void setSlotDs(DataSource sourceDs) {
        this.slotDs = sourceDs;
    }
}

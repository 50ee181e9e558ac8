/*
 * Binds the agenda screen's views and switches them between states. The view holder finds the
 * child views once in the constructor; setupViews then themes the content background, the
 * empty-state text and the tool bar from the nav theme directives. showNoData and hideNoData swap
 * the day pager with the empty-state layout, and updateFilterChip shows or hides the filter chip
 * with a translated count.
 */
package com.prirero.android.ui.views;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.agenda.AgendaNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.ui.views.agenda.CalendarPicker;

/**
 * View of the agenda screen: the calendar picker over the day pager, the chip that tells how many
 * filters are applied, the screen-wide empty state and the progress bar.
 */
public class AgendaFragmentView extends NavFragmentView<AgendaNavDoc, AgendaNavFragment> {

    private static final String I18N_FILTERS_APPLIED = "agenda_nav.filters.applied";

    private final AgendaViewHolder viewHolder;

    public AgendaFragmentView(AgendaNavFragment navFragment, AgendaNavDoc navDoc, View containingView) {
        super(navFragment, navDoc, containingView);
        // getViewHolder returns this one holder, so the lookups by id happen once per view rather
        // than per call.
        viewHolder = new AgendaViewHolder(containingView);
    }

    @Override
    public void setupViews() {
        themeViews();
        setupToolBar();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        final JsonNode directives = getNavThemeDirectives();
        Themer.themeBackgroundView("content_view", getView(), directives);
        Themer.themeTextView("no_data", viewHolder.noDataDescription, directives);
        themeToolBar();
    }

    /** Shows the empty state of the whole screen: its translated label (the icon is not shown here). */
    public void showNoData(@Nullable AgendaNavDoc.EmptyStateData emptyStateData) {
        // The pager is hidden so that only the empty state shows; hideNoData undoes both
        // visibility changes.
        viewHolder.pager.setVisibility(View.GONE);
        final String label = emptyStateData == null ? null : emptyStateData.getLabel();
        // A missing or empty label gives an empty text rather than a lookup of an empty key; any
        // other label is treated as a translation key.
        viewHolder.noDataDescription.setText(label == null || label.isEmpty() ? "" : trHelper.find(label));
        viewHolder.noDataLayout.setVisibility(View.VISIBLE);
    }

    public void hideNoData() {
        viewHolder.noDataLayout.setVisibility(View.GONE);
        viewHolder.pager.setVisibility(View.VISIBLE);
    }

    /**
     * The chip shows the count of selected filter options and opens the filters when tapped; it is
     * hidden when no option is selected.
     */
    public void updateFilterChip(int numberOfSelectedFilters, View.OnClickListener clickListener) {
        // With 3 selected options the chip shows the translated count for 3; with 0, or a negative
        // count, it is hidden and its listener is dropped, so the hidden chip keeps no reference
        // to the caller's handler.
        if (numberOfSelectedFilters > 0) {
            viewHolder.appliedFiltersChip.setText(
                    trHelper.findAndFormatWithBundledBackup(I18N_FILTERS_APPLIED, numberOfSelectedFilters));
            // The tint is set on every call, so a change of the primary colour shows the next time
            // the count is updated.
            viewHolder.appliedFiltersChip.setBackgroundTintList(ColorStateList.valueOf(Themer.getColorPrimary()));
            viewHolder.appliedFiltersChip.setOnClickListener(clickListener);
            viewHolder.appliedFiltersChip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.appliedFiltersChip.setOnClickListener(null);
            viewHolder.appliedFiltersChip.setVisibility(View.GONE);
        }
    }

    @Override
    public AgendaViewHolder getViewHolder() {
        return viewHolder;
    }

    public static class AgendaViewHolder extends NavFragmentViewHolder {

        public final ViewPager pager;
        public final TextView appliedFiltersChip;
        final View noDataLayout;
        final ImageView noDataImage;
        final TextView noDataDescription;
        private final CalendarPicker calendarPicker;

        /**
         * Each view is found by id in the containing view once; an id missing from the layout
         * leaves its field null.
         */
        AgendaViewHolder(View containingView) {
            super(containingView);
            pager = containingView.findViewById(R.id.agenda_pager);
            calendarPicker = containingView.findViewById(R.id.calendar_picker);
            appliedFiltersChip = containingView.findViewById(R.id.applied_filters_chip);
            noDataLayout = containingView.findViewById(R.id.noDataLayout);
            noDataImage = containingView.findViewById(R.id.noDataImage);
            noDataDescription = containingView.findViewById(R.id.noDataDescription);
        }

        public CalendarPicker getCalendarPicker() {
            return calendarPicker;
        }
    }
}

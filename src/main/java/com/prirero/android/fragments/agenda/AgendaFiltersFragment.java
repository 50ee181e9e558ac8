/*
 * Shows agenda filter categories received through the fragment arguments and lets the user toggle
 * their options. The categories are copied into filterCategories, then shown in layout: categories
 * in List mode become rows of switches, and categories in Tags mode become blocks of coloured
 * chips. Toggling an option changes the stored option and updates whether "clear all" is visible.
 * "Clear all" and "apply" both send the whole list to the target fragment through its
 * onActivityResult, and each logs an analytics event. Back logs a close event with no selection.
 */
package com.prirero.android.fragments.agenda;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.util.Pair;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.google.android.flexbox.FlexboxLayout;
import com.prirero.android.R;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.helpers.AnimationHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.ui.views.agenda.FilterView;
import com.prirero.android.utils.ScreenUtils;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.AgendaFiltersClearEvent;
import com.prirero.android.utils.analytics.events.AgendaFiltersCloseEvent;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AgendaFiltersFragment extends CoreFragment {

    public static final String FILTERS_CATEGORY_ARG = "FiltersCategory";
    public static final String FILTERS_LIST_ID_ARG = "FiltersListId";

    /**
     * Request code passed to the target fragment's onActivityResult, so the target can tell this
     * result apart from others.
     */
    public static final int FILTERS_CATEGORY_REQUEST_CODE = 9898;

    private static final String I18N_FILTER_CLEAR_ALL = "agenda_nav.filters.clear_all";
    private static final String I18N_FILTER_APPLY = "agenda_nav.filters.apply_filters";
    private static final String I18N_FILTER_TITLE = "agenda_nav.filters.title";
    private static final String I18N_FILTER_SHOW_ALL = "agenda_nav.filters.show_all";

    /**
     * Static and shared by all instances; TagsFilterCategoryViewHolder uses it to parse option
     * colours.
     */
    private static ThemeHelper themeHelper = ThemeHelper.getInstance();

    /**
     * Holds the copies that every switch and chip edits in place, and it is the list sent back as
     * the result. It starts empty and only getFiltersData adds to it.
     */
    private ArrayList<FilterCategory> filterCategories = new ArrayList<>();

    private TextView clearAll;
    private Button applyFiltersButton;
    private LinearLayout layout;

    /**
     * Set by showOrHideClearAll each time it runs; nothing in this class reads it back.
     */
    private boolean isAnyFilterSelected;

    /**
     * Each holder created in addListModeFilters and addTagsModeFilters replaces this one, so it
     * refers to the holder made last, and onDestroy calls removeListeners only on that holder.
     */
    private BaseFilterCategoryViewHolder filterCategoryHolder;

    private void addHorizontalLine() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_line, layout, false);
        layout.addView(view);
    }

    /**
     * Adds one switch block per List-mode category, without headers. Categories with null or empty
     * options are skipped, so they take no space on screen.
     */
    private void addListModeFilters() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        List<FilterCategory> listCategories = Stream.of(filterCategories)
                .filter(category -> category.getMode() == FilterCategory.FilterCategoryMode.List)
                .toList();

        for (FilterCategory category : listCategories) {
            if (category.getOptions() != null && !category.getOptions().isEmpty()) {
                filterCategoryHolder = new ListFilterCategoryViewHolder(inflater.inflate(
                        R.layout.row_agenda_filter_category_list,
                        layout, false));
                filterCategoryHolder.headerLayout.setVisibility(View.GONE);
                filterCategoryHolder.addOptions(category.getOptions());

                layout.addView(filterCategoryHolder.itemView);
            }
        }
    }

    /**
     * Adds one chip block per Tags-mode category, each with a visible header and the category
     * label as its title. A horizontal line follows each block, and categories without options are
     * skipped.
     */
    private void addTagsModeFilters() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        List<FilterCategory> tagsCategories = Stream.of(filterCategories)
                .filter(category -> category.getMode() == FilterCategory.FilterCategoryMode.Tags)
                .toList();

        for (FilterCategory category : tagsCategories) {
            if (category.getOptions() != null && !category.getOptions().isEmpty()) {
                filterCategoryHolder = new TagsFilterCategoryViewHolder(inflater.inflate(
                        R.layout.row_agenda_filter_category_tags,
                        layout, false));

                filterCategoryHolder.headerLayout.setVisibility(View.VISIBLE);
                filterCategoryHolder.title.setText(category.getLabel());
                filterCategoryHolder.addOptions(category.getOptions());

                layout.addView(filterCategoryHolder.itemView);

                addHorizontalLine();
            }
        }
    }

    /**
     * Resets selection in two places: the model flags in filterCategories, then the views under
     * every child's options container. Children without an R.id.options container, such as the
     * separator lines, are passed over.
     */
    private void clearAll() {
        if (filterCategories == null || filterCategories.isEmpty())
            return;

        for (FilterCategory category : filterCategories) {

            if (category.getOptions() != null && !category.getOptions().isEmpty())
                for (FilterCategory.FilterOption option : category.getOptions()) {
                    option.setSelected(false);
                }
        }

        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            ViewGroup childContainer = child.findViewById(R.id.options);
            if (childContainer != null) {
                for (int j = 0; j < childContainer.getChildCount(); j++) {
                    View filterViewContainer = childContainer.getChildAt(j);
                    // Switch rows are Checkable and get setChecked(false). That fires their change
                    // listener, which updates the model and the clear-all visibility. Any other
                    // option view is cleared with setSelected(false).
                    if (filterViewContainer instanceof Checkable) {
                        ((Checkable) filterViewContainer).setChecked(false);
                    } else {
                        filterViewContainer.setSelected(false);
                    }
                }
            }
        }
    }

    private void closeFragment() {
        if (getFragmentManager() != null)
            getFragmentManager().popBackStack();
    }

    /**
     * Returns without adding anything when the arguments or the category extra are missing. The
     * list then stays empty and no filter blocks are drawn.
     */
    private void getFiltersData() {
        if (getArguments() == null || getArguments().getSerializable(FILTERS_CATEGORY_ARG) == null) {
            return;
        }

        //noinspection unchecked
        ArrayList<FilterCategory> filtersData = (ArrayList<FilterCategory>) getArguments().getSerializable(FILTERS_CATEGORY_ARG);

        if (filtersData == null) {
            return;
        }

        for (FilterCategory category : filtersData) {
            // Each category is stored through copy() rather than as the instance from the
            // arguments, and only these stored objects are changed when the user toggles options.
            filterCategories.add(category.copy());
        }
    }

    private void hideClearAllButton() {
        clearAll.setVisibility(View.INVISIBLE);
    }

    /**
     * getFiltersData must come first, because both add methods read filterCategories. A horizontal
     * line always separates the List blocks from the Tags blocks, even when one group is empty.
     */
    private void initFilters() {
        getFiltersData();

        layout.removeAllViews();

        addListModeFilters();
        addHorizontalLine();
        addTagsModeFilters();
    }

    private void initListeners() {
        // Clearing sends the emptied list to the target at once but leaves this screen open. Only
        // the apply button pops the back stack.
        clearAll.setOnClickListener(v -> {
            clearAll();
            updateAgendaFilters();
            hideClearAllButton();
            trackClearFilters();
        });

        applyFiltersButton.setOnClickListener(v -> {
            updateAgendaFilters();
            closeFragment();
            trackApplyFilters();
        });
    }

    /**
     * Must run before initListeners, which attaches click listeners to the clearAll and
     * applyFiltersButton views found here.
     */
    private void initViews(View view) {
        clearAll = view.findViewById(R.id.agenda_filters_clear_all);
        clearAll.setText(mTrHelper.findAndFormatWithBundledBackup(I18N_FILTER_CLEAR_ALL));

        applyFiltersButton = view.findViewById(R.id.agenda_filters_apply);
        applyFiltersButton.setText(mTrHelper.findAndFormatWithBundledBackup(I18N_FILTER_APPLY));
        applyFiltersButton.setBackgroundTintList(ColorStateList.valueOf(Themer.getColorPrimary()));
    }

    private void removeListeners() {
        if (filterCategoryHolder != null) {
            filterCategoryHolder.removeListeners();
            filterCategoryHolder = null;
        }
    }

    private void showClearAllButton() {
        clearAll.setVisibility(View.VISIBLE);
    }

    /**
     * True when any option of any category is selected. It is called after every toggle and once
     * at view creation, so preselected options show the button straight away.
     */
    private void showOrHideClearAll() {
        isAnyFilterSelected =
                Stream.of(filterCategories)
                        .flatMap(category -> Stream.of(category.getOptions()))
                        .anyMatch(FilterCategory.FilterOption::isSelected);

        if (isAnyFilterSelected) {
            showClearAllButton();
        } else {
            hideClearAllButton();
        }
    }

    /**
     * Logs nothing unless a list id was passed. The event carries the list id, true, and a
     * pretty-printed JSON array of (label, value) pairs for the selected options only. If
     * serialisation throws, the error is logged through Timber and no event is sent.
     */
    private void trackApplyFilters() {
        if (getArguments() == null || getArguments().getSerializable(FILTERS_LIST_ID_ARG) == null) {
            return;
        }
        ObjectMapper objectMapper = new ObjectMapper();
        ObjectWriter ow = objectMapper.writer().withDefaultPrettyPrinter();
        String selectedFiltersJson = null;
        try {
            selectedFiltersJson = ow.writeValueAsString(
                    Stream.of(filterCategories)
                    .flatMap(category -> Stream.of(category.getOptions()))
                    .filter(FilterCategory.FilterOption::isSelected)
                    .map(option -> new Pair<>(option.getLabel(), option.getValue()))
                    .collect(Collectors.toList()));
            AnalyticManager.getInstance().add(
                    new AgendaFiltersCloseEvent(
                            getArguments().getString(FILTERS_LIST_ID_ARG, ""),
                            true,
                            selectedFiltersJson));
        } catch (JsonProcessingException e) {
            Timber.e(e);
        }
    }

    /**
     * Sends the clear event only when a list id was passed. getString falls back to "" when the
     * stored value is not readable as a String.
     */
    private void trackClearFilters() {
        if (getArguments() == null || getArguments().getSerializable(FILTERS_LIST_ID_ARG) == null) {
            return;
        }
        AnalyticManager.getInstance().add(
                new AgendaFiltersClearEvent(getArguments().getString(FILTERS_LIST_ID_ARG, "")));
    }

    /**
     * Records that the screen closed without applying, with false and no selection JSON.
     */
    private void trackCloseFilters() {
        if (getArguments() == null || getArguments().getSerializable(FILTERS_LIST_ID_ARG) == null) {
            return;
        }
        AnalyticManager.getInstance().add(
                new AgendaFiltersCloseEvent(getArguments().getString(FILTERS_LIST_ID_ARG, ""), false, null));
    }

    /**
     * Delivers the result by calling the target fragment's onActivityResult directly with
     * RESULT_OK and the whole category list. With no target fragment set, the edits are never sent
     * anywhere.
     */
    private void updateAgendaFilters() {
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(
                    FILTERS_CATEGORY_REQUEST_CODE, Activity.RESULT_OK,
                    new Intent().putExtra(FILTERS_CATEGORY_ARG, filterCategories));

        }
    }

    @Override
    public boolean onBackPressed() {
        // Logged before super runs, so a close event is recorded on every back press that reaches
        // this method.
        trackCloseFilters();
        return super.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        clearMenu();
        setTitle(mTrHelper.find(I18N_FILTER_TITLE));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // layout is assigned before initFilters runs because every add method inflates into it and
        // appends to it.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.agenda_filters_fragment, container, false);

        layout = rootView.findViewById(R.id.filtersList);

        initViews(rootView);
        initListeners();

        initFilters();

        showOrHideClearAll();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the global layout listener of the last tags holder after super.onDestroy.
        removeListeners();
    }

    @Override
    public void onStart() {
        super.onStart();

        registerBackPressedListener();
    }

    /**
     * Holds one chip block for a category. When the laid-out chips are taller than 75dp, the block
     * is clamped to that height and a "show all" label appears. Tapping the label animates the
     * block back to the height it had before clamping.
     */
    private class TagsFilterCategoryViewHolder extends BaseFilterCategoryViewHolder<FlexboxLayout> {

        private final int VIEW_HEIGHT_THRESHOLD_DP = 75;
        private boolean shouldExpand;
        private int heightExpandedInPixel;
        private int heightThresholdInPixel;

        private TextView showMoreLabel;

        private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

        TagsFilterCategoryViewHolder(View itemView) {
            super(itemView);
            // The 75dp threshold is converted once per holder. For example, at a density of 2 it
            // becomes 150 px.
            heightThresholdInPixel = ScreenUtils.pxFromDp(itemView.getContext(), VIEW_HEIGHT_THRESHOLD_DP);
            initViews(itemView);
            initListeners();
        }

        /**
         * Runs on every global layout pass. With a 150 px threshold, a block measured at 300 px
         * saves 300 as the expanded height and is clamped to 150. Once shouldExpand is true, later
         * passes leave the height alone even though the listener stays registered.
         */
        private void collapseTagViewEventually() {
            if (optionsLayout.getHeight() > heightThresholdInPixel && !shouldExpand) {
                heightExpandedInPixel = optionsLayout.getHeight();
                showExpandLabel();
                updateTagViewContainerHeight(heightThresholdInPixel);
            }
        }


        private void hideExpandLabel() {
            showMoreLabel.setVisibility(View.GONE);
        }

        private void initListeners() {
            onGlobalLayoutListener = this::collapseTagViewEventually;
            optionsLayout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

            showMoreLabel.setOnClickListener(v -> {
                // Set before the animation starts so that layout passes during the expansion do
                // not clamp the block again.
                shouldExpand = true;
                // Animates from the current height to the height saved before clamping, over 1000
                // ms.
                AnimationHelper.INSTANCE.expand(optionsLayout, 1000, heightExpandedInPixel);
                hideExpandLabel();
            });

        }

        private void initViews(View view) {
            showMoreLabel = view.findViewById(R.id.showMoreTextView);

            showMoreLabel.setText(mTrHelper.findAndFormatWithBundledBackup(I18N_FILTER_SHOW_ALL));
            showMoreLabel.setTextColor(Themer.getColorPrimary());
        }

        private void showExpandLabel() {
            showMoreLabel.setVisibility(View.VISIBLE);
        }

        /**
         * Replaces the options container's layout params with new LinearLayout params, so the 16,
         * 4, 16 and 0 dp margins are set again here. Without them the block would lose the margins
         * it had before.
         */
        private void updateTagViewContainerHeight(int heightInPixel) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightInPixel);
            lp.setMargins(ScreenUtils.pxFromDp(itemView.getContext(), 16),
                    ScreenUtils.pxFromDp(itemView.getContext(), 4),
                    ScreenUtils.pxFromDp(itemView.getContext(), 16),
                    ScreenUtils.pxFromDp(itemView.getContext(), 0));
            optionsLayout.setLayoutParams(lp);
        }

        @Override
        public void addOptions(@NonNull List<FilterCategory.FilterOption> options) {

            // A 6dp gap goes on the right and bottom of each chip, spacing chips both within a row
            // and between the wrapped rows.
            final int rightMarginPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics());
            final int defaultTextColor = ContextCompat.getColor(getContext(), R.color.gray_profile);

            for (final FilterCategory.FilterOption option : options) {
                final FlexboxLayout.LayoutParams layoutParams =
                        new FlexboxLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, rightMarginPixel, rightMarginPixel);

                FilterView filterView = new FilterView(getContext());
                filterView.setLayoutParams(layoutParams);
                filterView.setText(option.getLabel());
                filterView.setDefaultTextColor(defaultTextColor);
                // Colour strings come from the option and are parsed by themeHelper. A missing or
                // unparsable font colour falls back to gray_profile, and a missing background
                // falls back to the primary theme colour.
                filterView.setSelectedTextColor(themeHelper.parseColor(option.getFontColor(), defaultTextColor));
                filterView.setColor(themeHelper.parseColor(option.getBackgroundColor(), Themer.getColorPrimary()));
                filterView.animateCheckedAndInvoke(option.isSelected(), null);
                // Each tap flips the option's own selected flag, then animates the chip to match
                // the new value, so view and model stay in step.
                filterView.setOnClickListener(v -> {
                    option.setSelected(!option.isSelected());
                    filterView.animateCheckedAndInvoke(option.isSelected(), null);
                    showOrHideClearAll();
                });
                optionsLayout.addView(filterView);
            }
        }

        @Override
        public void removeListeners() {
            if (onGlobalLayoutListener != null) {
                optionsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                onGlobalLayoutListener = null;
            }
        }
    }

    /**
     * Holds one switch row per option of a List-mode category and needs no listener cleanup.
     */
    private class ListFilterCategoryViewHolder extends BaseFilterCategoryViewHolder<LinearLayout> {

        /**
         * The thumb is white when unchecked and uses the primary colour when checked.
         */
        private ColorStateList switchThumbColors = new ColorStateList(
                new int[][] {
                        new int[] { -android.R.attr.state_checked },
                        new int[] { android.R.attr.state_checked }
                },
                new int[] {
                        Color.WHITE,
                        Themer.getColorPrimary()
                }
        );

        /**
         * Track colours for unchecked and checked states. The checked track is the primary colour
         * with alpha 138 of 255, about 54 percent opacity. getResources() is called while the
         * holder is built, so the fragment must be attached at that time.
         */
        private ColorStateList switchTrackColors = new ColorStateList(
                new int[][] {
                        new int[] { -android.R.attr.state_checked },
                        new int[] { android.R.attr.state_checked }
                },
                new int[] {
                        getResources().getColor(R.color.gray_mid),
                        ColorUtils.setAlphaComponent(Themer.getColorPrimary(), 138)
                }
        );

        ListFilterCategoryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void addOptions(@NonNull List<FilterCategory.FilterOption> options) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (final FilterCategory.FilterOption option : options) {
                // Inflated against layout for its layout params but added to this holder's
                // optionsLayout.
                final SwitchCompat agendaFilterView = (SwitchCompat) inflater.inflate(R.layout.row_agenda_filter_item, layout, false);

                agendaFilterView.setThumbTintList(switchThumbColors);
                agendaFilterView.setTrackTintList(switchTrackColors);
                agendaFilterView.setText(option.getLabel());
                agendaFilterView.setContentDescription(option.getLabel());
                agendaFilterView.setChecked(option.isSelected());

                // Keeps the option's flag equal to the switch state. Each change, including ones
                // made by clearAll, also updates clear-all visibility.
                agendaFilterView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    buttonView.setChecked(isChecked);
                    option.setSelected(isChecked);
                    showOrHideClearAll();
                });
                optionsLayout.addView(agendaFilterView);
            }
        }

        @Override
        public void removeListeners() { }
    }

    /**
     * Looks up the shared title, options container and header views by id in the inflated row. VG
     * is the type that optionsLayout is assigned as, FlexboxLayout for tags and LinearLayout for
     * lists.
     */
    abstract class BaseFilterCategoryViewHolder<VG extends ViewGroup> {
        View itemView;
        TextView title;
        VG optionsLayout;
        RelativeLayout headerLayout;

        BaseFilterCategoryViewHolder(View itemView) {
            this.itemView = itemView;
            title = itemView.findViewById(R.id.title);
            optionsLayout = itemView.findViewById(R.id.options);
            headerLayout = itemView.findViewById(R.id.headerLayout);
        }

        public abstract void removeListeners();

        public abstract void addOptions(@NonNull List<FilterCategory.FilterOption> options);
    }
}

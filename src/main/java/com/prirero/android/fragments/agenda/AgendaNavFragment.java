/*
 * Shows an agenda as a pager of days with a calendar picker above it, a filters menu item and a
 * search field in the toolbar. Calendar info and filter categories load from two separate data
 * sources, and the pager is built only once the calendar has at least one day and, when the
 * filters source is enabled, the categories have arrived. Disabled days get no page:
 * calendarIndices maps a page to its day index and pagerOffset maps back. The fragment hands
 * agendaProvider to the pager adapter, and before each row load the provider writes pagination,
 * selected filters and the search term into the navigation document's data source params. Filter
 * results and search changes stamp lastNarrowingTimestamp and notify the adapter, and reload
 * notifications either reload both sources or are rebroadcast locally per time slot.
 */
package com.prirero.android.fragments.agenda;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.SearchView;
import androidx.core.util.Pair;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.AgendaViewPagerAdapter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.DelayedAppReloadReceiver;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.agenda.DayInfo;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.ui.views.AgendaFragmentView;
import com.prirero.android.ui.views.agenda.CalendarPicker;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.AgendaFiltersOpenEvent;
import com.prirero.android.utils.analytics.events.AgendaSearchEvent;
import com.prirero.android.utils.function.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AgendaNavFragment  extends NavFragment<AgendaNavDoc,AgendaFragmentView> implements CalendarPicker.Callbacks {

    /**
     * The first two constants are notification types read from reload data, and the next two are
     * the local broadcast actions they are turned into by onNotificationData.
     */
    public static final String RELOAD_ON_UPDATE = "rows:update";
    public static final String RELOAD_ON_RELOAD_SLOT = "agenda:reload-slot";
    public static final String AGENDA_DAY_UPDATE = "rowsUpdated";
    public static final String AGENDA_SLOT_RELOAD = "slotUpdated";
    /**
     * Keys written into the navigation document's data source params by getAgendaRows before each
     * row load.
     */
    public static final String KEY_PAGINATION = "page";
    public static final String KEY_FILTERS = "filters";
    public static final String KEY_SEARCH = "search";

    /**
     * Null means the filters source has not answered yet, and loadDaysIfReady waits on it while
     * the filters source is enabled; the filter editor's result replaces the whole list.
     */
    public  ArrayList<FilterCategory> filterCategories;
    /**
     * Cached count of selected options, recomputed from filterCategories only when the filter
     * editor returns; drives the menu icon and the applied filters chip.
     */
    private int numberOfSelectedFilters;
    private MenuItem filtersMenuItem;
    private MenuItem searchItem;
    private SearchView searchView;
    /**
     * Static, so the term is shared by every instance of this fragment and outlives a recreated
     * fragment; an empty value is refilled from the navigation document.
     */
    private static String searchText;
    protected AgendaFragmentView view;
    protected AgendaViewPagerAdapter pagerAdapter;
    private AgendaProvider agendaProvider;
    /**
     * Day indices of the enabled days in order, so position n of the pager shows day
     * calendarIndices.get(n).
     */
    private ArrayList<Integer> calendarIndices;
    private CalendarInfo calendarInfo;
    /**
     * For each day index, the number of disabled days at or before it, so the pager position of an
     * enabled day is its index minus its entry. With days enabled, disabled, enabled this holds
     * [0, 1, 1] and day 2 sits at position 1.
     */
    private int[] pagerOffset;
    /**
     * Read by the pager adapter through agendaProvider; set to the current time on each
     * narrowResults call.
     */
    private long lastNarrowingTimestamp;
    private int screenOrientation;

    private View.OnClickListener chipClickListener = view -> showFiltersFragment();

    /**
     * Counts selected options across all categories, or 0 before the categories are loaded.
     */
    private int getNumberOfSelectedFilters() {
        return (int) (filterCategories != null ? Stream.of(filterCategories)
                .flatMap(category -> Stream.of(category.getOptions()))
                .filter(FilterCategory.FilterOption::isSelected)
                .count() : 0);
    }

    @Nullable
    private List<Map<String, Object>> getSelectedFilterOptionsForNavDoc() {
        List<Map<String, Object>> selectedFiltersParams = null;

        if (filterCategories != null && !filterCategories.isEmpty()) {
            for (FilterCategory category : filterCategories) {
                if (category.getOptions() == null || category.getOptions().isEmpty()) {
                    continue;
                }

                List<String> selectedOptions = new ArrayList<>();
                for (FilterCategory.FilterOption option : category.getOptions()) {
                    if (option != null && option.isSelected()) {
                        selectedOptions.add(option.getValue());
                    }
                }

                if (selectedOptions.isEmpty()) {
                    continue;
                }

                if (selectedFiltersParams == null) {
                    selectedFiltersParams = new ArrayList<>();
                }

                Map<String, Object> selectedFiltersParam = new HashMap<>();
                selectedFiltersParam.put("field", category.getField());
                selectedFiltersParam.put("value", selectedOptions);

                selectedFiltersParams.add(selectedFiltersParam);
            }
        }

        return selectedFiltersParams;
    }

    @Override
    @NonNull
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        // Document changes and plain notifies both reload calendar and filters; notification data
        // is fanned out, one onNotificationData call per time slot of each type, skipping null
        // slot lists.
        return new DelayedAppReloadReceiver() {
            @Override
            protected void onDocumentChanged(List<HashMap<String, Object>> docs) {
                AgendaNavFragment.this.onReloadTriggered();
            }

            @Override
            protected void onNotify() {
                AgendaNavFragment.this.onReloadTriggered();
            }

            @Override
            protected void onNotificationData(Map<String, ArrayList<HashMap<String, Object>>> data) {
                for (Map.Entry<String, ArrayList<HashMap<String, Object>>> entry : data.entrySet()) {
                    String notificationType = entry.getKey();
                    ArrayList<HashMap<String, Object>> notificationData = entry.getValue();
                    if (notificationData != null) {
                        for (HashMap<String, Object> timeSlot : notificationData) {
                            AgendaNavFragment.this.onNotificationData(notificationType, timeSlot);
                        }
                    }
                }
            }
        };
    }

    /**
     * Reuses an existing adapter so its pages survive a recreated view. The start position
     * converts the selected day index to a pager position through pagerOffset, and the listener
     * converts back through calendarIndices so the picker and calendarInfo follow swipes.
     */
    private void initPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new AgendaViewPagerAdapter(getChildFragmentManager(), agendaProvider);
        }
        view.getViewHolder().pager.setAdapter(pagerAdapter);
        view.getViewHolder().pager.setCurrentItem(calendarInfo.getSelectedDay() - pagerOffset[calendarInfo.getSelectedDay()]);
        view.getViewHolder().pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int selectedDayIndex) {
                view.getViewHolder().getCalendarPicker().updateSelectedPosition(calendarIndices.get(selectedDayIndex));
                calendarInfo.setSelectedDay(calendarIndices.get(selectedDayIndex));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // With state saving off the pager does not restore a saved position of its own, so the
        // position always comes from calendarInfo's selected day set above.
        view.getViewHolder().pager.setSaveEnabled(false);

    }

    /**
     * True only when a filters source exists and is enabled; decides whether the filters menu item
     * is shown.
     */
    private boolean isFilterable() {
        return navDoc != null &&  navDoc.getFiltersDs() != null && navDoc.getFiltersDs().isEnabled();
    }

    @Override
    protected void initAnalyticsTracking() {
        super.initAnalyticsTracking();
        // Analytics for this screen are attached to the calendar source, not the rows source.
        analyticsNavEvent.setDs(getNavDoc().getCalendarDs());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The filters fragment answers with the request code set with setTargetFragment in
        // showFiltersFragment; the extra key matches the bundle key used there.
        if (requestCode == AgendaFiltersFragment.FILTERS_CATEGORY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The returned list replaces the old one, then the count is refreshed and the pages
            // are told to reload with the new selection.
            filterCategories = (ArrayList<FilterCategory>) data.getSerializableExtra(AgendaFiltersFragment.FILTERS_CATEGORY_ARG);
            numberOfSelectedFilters = getNumberOfSelectedFilters();

            narrowResults();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reacts only to a real orientation change, then scrolls the picker to the selected day
        // after a 100 ms delay rather than at once.
        if (newConfig.orientation != screenOrientation) {
            screenOrientation = newConfig.orientation;
            view.getViewHolder().getCalendarPicker().postDelayed(() -> view.getViewHolder().getCalendarPicker().scrollToSelectedPosition(), 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance; every method reads the fragment's fields at call
        // time, so later calendar, filter and search changes reach the adapter without rebuilding
        // the provider.
        agendaProvider = new AgendaProvider() {
            private static final long serialVersionUID = -1551598439919204106L;

            @Override
            public ArrayList<Integer> getCalendarIndices() {
                return calendarIndices;
            }

            @Override
            public void getAgendaRows(int dayIndex,
                                      Map<String, Object> paginationInfo,
                                      TypedSourceConsumer<List<BaseAgendaRowInfo>> callback) {

                //If NavDoc DS params exist - add pagination params
                if (getNavDoc().getDataSource().getParams() != null) {

                    //If supplied pagination params are null - use calendar info params for current day (default behaviour)
                    //If supplied pagination params are not null - use them (override)
                    Object pagingParams = paginationInfo == null
                            ? calendarInfo.getDays().get(dayIndex).getPaginationInfo() : paginationInfo;

                    // The params map is changed in place, so these values stay in the document's
                    // data source until the next load overwrites them; the filters entry is null
                    // when nothing is selected.
                    getNavDoc().getDataSource().getParams().put(KEY_PAGINATION, pagingParams);
                    getNavDoc().getDataSource().getParams().put(KEY_FILTERS, getSelectedFilterOptionsForNavDoc());

                    // Removing the key on an empty term keeps a cleared search from sending the
                    // previous term.
                    if (TextUtils.isEmpty(searchText)) {
                        getNavDoc().getDataSource().getParams().remove(KEY_SEARCH);
                    } else {
                        getNavDoc().getDataSource().getParams().put(KEY_SEARCH, searchText);
                    }
                }
                // Loads through the navigation document's source loader whether or not params
                // existed; without params no paging, filter or search values are sent.
                getNavDoc().getSourceLoader().loadTypedSource(new TypeReference<List<BaseAgendaRowInfo>>() {
                }, callback);
            }

            @Override
            public AgendaNavDoc.EmptyStateData getEmptyStateData() {
                if ((filterCategories != null && !filterCategories.isEmpty())
                        || (searchText != null && !searchText.isEmpty())) {
                    // User filtered DS and got no results
                    return navDoc.getNoResults();
                } else {
                    // All filters are empty, these a raw DS data
                    return navDoc.getNoContent();
                }
            }

            @Override
            public int getNumberOfDays() {
                // Zero until the calendar has been loaded.
                return calendarIndices != null ? calendarIndices.size() : 0;
            }

            @Override
            public long getLastNarrowingTimestamp() {
                return lastNarrowingTimestamp;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View contentView = inflateFragmentView(inflater, container, R.layout.fragment_agenda_nav);
        view = new AgendaFragmentView(this, getNavDoc(), contentView);
        // All three pieces survive when only the view is rebuilt, such as after a rotation, so the
        // views are filled from cache and nothing is reloaded.
        if (calendarInfo != null && filterCategories != null && pagerAdapter != null) { //We already have data
            onCalendarInfoLoaded(false); //Update view in case orientation changed etc
            initPager();
        } else {
            view.showProgressBar();

            // Whichever piece is cached is applied with loadDays false; the fresh load's callback
            // calls loadDaysIfReady, so the pager is built by whichever load finishes last.
            if (calendarInfo == null) { //Nothing loaded
                loadCalendarFromDs();
            } else {
                onCalendarInfoLoaded(false);
            }

            if (filterCategories == null) {
                loadFiltersFromDs(null);
            } else {
                onFiltersLoaded(false, null);
            }
        }

        // Picks up the navigation document's search term only when no term is set yet.
        restoreSearchTextEventually();
        view.setupViews();
        updateFilterChip();
        return view.getView();
    }

    @Override
    public void onDayPicked(int dayPickedIndex) {
        // The picker reports a day index, which is converted to a pager position through
        // pagerOffset before the smooth scroll.
        view.getViewHolder().pager.setCurrentItem(dayPickedIndex - pagerOffset[dayPickedIndex], true);
        calendarInfo.setSelectedDay(dayPickedIndex);
    }

    @SuppressWarnings("unchecked")
    private void loadCalendarFromDs() {
        // A null or dayless result returns early and leaves any earlier calendarInfo in place, so
        // a failed reload keeps the old days on screen.
        trackDsLoadStart();
        SourceLoader.forDataSource(navDoc.getCalendarDs(), navDoc.getId()).loadTypedSource(new TypeReference<CalendarInfo>(){}, new TypedSourceConsumer<CalendarInfo>() {
            @Override
            public void onTypedSourceLoaded(CalendarInfo result) {
                trackDsLoadFinished();
                //Always hide progress, whatever the load result
                view.hideProgressBar();
                if (result == null || result.getDays() == null || result.getDays().isEmpty()) {
                    return;
                }
                calendarInfo = result;
                onCalendarInfoLoaded(true);
            }
        });
    }

    /**
     * Gate run after either load: needs a non-empty calendar and, when the filters source is
     * enabled, loaded categories. The first pass builds the pager; later passes, such as after a
     * reload, only tell the existing adapter that data is ready.
     */
    private void loadDaysIfReady() {
        if (calendarInfo == null
                || calendarInfo.getDays() == null
                || calendarInfo.getDays().isEmpty()) {
            return;
        }

        if (filterCategories == null && navDoc.getFiltersDs() != null
                && navDoc.getFiltersDs().isEnabled()) {
            return;
        }

        if (pagerAdapter == null) {
            initPager();
        } else {
            pagerAdapter.onNavReady();
        }
    }

    /**
     * Rebuilds the page mapping each time calendar info arrives. Days enabled, disabled, disabled,
     * enabled give calendarIndices [0, 3] and pagerOffset [0, 1, 2, 2].
     */
    private void onCalendarInfoLoaded(boolean loadDays) {
        pagerOffset = new int[calendarInfo.getDays().size()];
        calendarIndices = new ArrayList<>();
        int disabledDaysCount = 0;
        for (int i = 0; i < calendarInfo.getDays().size(); i++) {
            if (!calendarInfo.getDays().get(i).isEnabled()) {
                ++disabledDaysCount;
            } else {
                calendarIndices.add(i);
            }
            pagerOffset[i] = disabledDaysCount;
        }
        // When every day is disabled the empty state is shown and the method stops, so
        // loadDaysIfReady is not reached from here.
        if (disabledDaysCount == calendarInfo.getDays().size()) { //All days are disabled in DS
            view.getViewHolder().getCalendarPicker().setVisibility(View.GONE);
            view.showNoData(agendaProvider.getEmptyStateData());
            return;
        } else {
            view.hideNoData();
        }
        // Counts all days, enabled or not: a single day needs no picker.
        if (calendarInfo.getDays().size() == 1) {
            view.getViewHolder().getCalendarPicker().setVisibility(View.GONE);
        } else {
            view.getViewHolder().getCalendarPicker().setVisibility(View.VISIBLE);
            view.getViewHolder().getCalendarPicker().setDays(calendarInfo.getDays());
            view.getViewHolder().getCalendarPicker().setListener(this);
        }
        // Posted so the picker selects the day on its message queue, after the days just set have
        // been applied.
        view.getViewHolder().getCalendarPicker().post(() -> view.getViewHolder().getCalendarPicker().updateSelectedPosition(calendarInfo.getSelectedDay()));
        if (loadDays) {
            loadDaysIfReady();
        }
    }

    /**
     * The result is stored as given, null included. The optional callback lets the menu open the
     * filter editor once categories exist.
     */
    private void loadFiltersFromDs(@Nullable Callback afterLoadedCallback) {
        SourceLoader.forDataSource(navDoc.getFiltersDs(), navDoc.getId()).loadTypedSource(new TypeReference<ArrayList<FilterCategory>>() {
        }, new TypedSourceConsumer<ArrayList<FilterCategory>>() {
            @Override
            public void onTypedSourceLoaded(ArrayList<FilterCategory> result) {
                filterCategories = result;
                onFiltersLoaded(true, afterLoadedCallback);
            }
        });
    }

    private void onFiltersLoaded(boolean loadDays, Callback callback) {
        if (loadDays) {
            loadDaysIfReady();
        }
        if (callback != null) {
            callback.call();
        }
    }

    @Override
    protected void onReloadTriggered() {
        loadCalendarFromDs();
        loadFiltersFromDs(null);
    }

    /**
     * Other notification types are ignored. The time slot map travels as the "data" extra of a
     * local broadcast sent through the application context.
     */
    private void onNotificationData(String notificationType, HashMap<String, Object> timeSlot) {
        Intent localIntent;
        switch (notificationType) {
            case RELOAD_ON_UPDATE:
                localIntent = new Intent(AGENDA_DAY_UPDATE);
                localIntent.putExtra("data", timeSlot);
                LocalBroadcastManager.getInstance(CoreFragment.mApp).sendBroadcast(localIntent);
                break;
            case RELOAD_ON_RELOAD_SLOT:
                localIntent = new Intent(AGENDA_SLOT_RELOAD);
                localIntent.putExtra("data", timeSlot);
                LocalBroadcastManager.getInstance(CoreFragment.mApp).sendBroadcast(localIntent);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tag identifying how the view has to be rendered
        getView().setTag("with_pager");

        // Save up screen orientation for up looking for calendar to scroll on orientation change
        screenOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void setNavMenu() {
        // The filter editor is added on top, so this screen does not resume when it leaves: the menu it makes
        // again then is where this screen takes the toolbar's title back.
        setTitle();
        // Rebuilt each time the menu is made, so the listeners and icon below are set again too.
        Menu menu = inflateMenu(R.menu.list_nav_options);

        filtersMenuItem = menu.findItem(R.id.menu_filtering_trigger);

        if (isFilterable()) {
            // When categories are not loaded yet the editor opens only after they arrive.
            // Returning false leaves the click unconsumed.
            filtersMenuItem.setOnMenuItemClickListener(clickedItem -> {
                if (filterCategories == null) {
                    loadFiltersFromDs(this::showFiltersFragment);
                } else {
                    showFiltersFragment();
                }
                return false;
            });

            updateFiltersMenuIconStatus();
            Themer.themeMenuItemIcon(filtersMenuItem);
        } else {
            // Hide filters menuitem
            filtersMenuItem.setVisible(false);
        }

        searchItem = menu.findItem(R.id.menu_search);

        // A menu without a search item gets no search view.
        if (searchItem == null) {
            return;
        }

        searchItem.setTitle(getTrHelper().find("general.search"));
        initSearchView();
    }

    @Override
    public void setTitle() {
        super.setTitle(getTrHelper().find(getNavDoc().getTitle()));
    }

    @VisibleForTesting
    public void initSearchView() {
        // The search view comes from the search item found just before, so this needs setNavMenu
        // to have run first.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                InputType.TYPE_TEXT_VARIATION_FILTER);
        searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Opening search hides the filters item; closing shows it again only when the screen is
        // filterable.
        searchView.setOnSearchClickListener(v -> hideFilterMenuItem());

        searchView.setOnCloseListener(() -> {
            if (isFilterable()) {
                showFilterMenuItem();
            }
            searchView.onActionViewCollapsed();
            DeviceHelper.hideKeyboard(PrireRoApplication.getInstance().getApplicationContext(),
                    searchView);

            // Returning true marks the close as handled, so the collapse and keyboard hiding above
            // are the whole close behaviour.
            return true;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                DeviceHelper.forceHideKeyboard(getActivity());

                // The submitted query becomes the shared search term that getAgendaRows sends, and
                // the pages are reloaded.
                searchText = query;
                narrowResults();
                searchView.clearFocus();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Only react when the query has been cleared
                if (newText != null && newText.length() != 0) {
                    return false;
                }

                // If the previous search was empty too - nothing to reset
                if (searchText == null || searchText.length() <= 0) {
                    return false;
                }

                // Stores the empty text so the next load removes the search key, then reloads the
                // pages on the main thread 20 ms later.
                searchText = newText;
                searchView.onActionViewCollapsed();

                // They clear the search term from the UI - narrow visible results back down
                // after a short delay
                new Handler(Looper.getMainLooper()).postDelayed(() -> narrowResults(), 20);

                return false;
            }
        });

        // If restored search term is not null and not empty
        if (!TextUtils.isEmpty(searchText)) {
            // Fills the field without submitting, expands it and drops focus; the search analytics
            // event is sent here for the restored term.
            searchView.setQuery(searchText, false);
            searchView.setIconified(false);
            searchView.clearFocus();

            trackSearchEvent();
        }

        DeviceHelper.forceHideKeyboard(getActivity());
    }

    private void restoreSearchTextEventually() {
        //If current search value is null or empty - restore from NavDoc
        if (searchText == null || searchText.isEmpty()) {
            // A non-empty term set earlier, even by another instance, wins over the navigation
            // document's term.
            searchText = getNavDoc().getSearchTerm();
        }
    }

    private void updateFiltersMenuIconStatus() {
        if (numberOfSelectedFilters > 0) {
            filtersMenuItem.setIcon(R.drawable.ic_filter_selected);
        } else {
            filtersMenuItem.setIcon(R.drawable.ic_filter_unselected);
        }
    }

    /**
     * Hands the current categories and list id to the filter editor and targets this fragment, so
     * the edited list comes back through onActivityResult.
     */
    private void showFiltersFragment() {
        Fragment filtersFragment = new AgendaFiltersFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(AgendaFiltersFragment.FILTERS_CATEGORY_ARG, filterCategories);
        bundle.putString(AgendaFiltersFragment.FILTERS_LIST_ID_ARG, getNavDoc().getListId());
        filtersFragment.setArguments(bundle);
        filtersFragment.setTargetFragment(this, AgendaFiltersFragment.FILTERS_CATEGORY_REQUEST_CODE);

        FragmentHelper.addTopFragment(filtersFragment, "agenda_filters_fragment", true);
        trackAgendaFiltersOpen();
    }

    @VisibleForTesting
    public void showFilterMenuItem() {
        // Both visibility toggles change the item only when its state differs.
        if (!filtersMenuItem.isVisible()) {
            filtersMenuItem.setVisible(true);
        }
    }

    @VisibleForTesting
    public void hideFilterMenuItem() {
        if (filtersMenuItem.isVisible()) {
            filtersMenuItem.setVisible(false);
        }
    }

    private void narrowResults() {
        // Nothing to refresh before the pager exists; filters and search set earlier are still
        // applied because getAgendaRows reads them at load time.
        if (pagerAdapter == null) {
            return;
        }

        // The fresh timestamp is what the adapter can compare against to tell that results were
        // narrowed.
        lastNarrowingTimestamp = System.currentTimeMillis();
        pagerAdapter.notifyDataSetChanged();
    }

    private void updateFilterChip() {
        // The chip shows the cached selected count and opens the filter editor when clicked.
        view.updateFilterChip(numberOfSelectedFilters, chipClickListener);
    }

    /**
     * Package-private check of whether the applied filters chip is on screen.
     */
    boolean isFilterChipVisible() {
        return view.getViewHolder().appliedFiltersChip.getVisibility() == View.VISIBLE;
    }

    private void trackAgendaFiltersOpen() {
        AnalyticManager.getInstance().add(new AgendaFiltersOpenEvent(getNavDoc().getListId()));
    }

    private void trackSearchEvent() {

        // Serializes the selected options of all categories as label and value pairs to JSON; with
        // no categories the list is empty. On a serialization error the event is not sent and the
        // error is logged.
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        try {
            String optionsAsString = ow.writeValueAsString((List) Stream.of(filterCategories != null
                            ? filterCategories : new ArrayList<FilterCategory>())
                    .filter(category -> category.getOptions() != null)
                    .flatMap(category -> Stream.of(category.getOptions()))
                    .filter(FilterCategory.FilterOption::isSelected)
                    .map(option -> new Pair<>(option.getLabel(), option.getValue()))
                    .collect(Collectors.toList()));
            AnalyticManager.getInstance().add(
                    new AgendaSearchEvent(getNavDoc().getListId(), searchText, optionsAsString));
        } catch (JsonProcessingException e) {
            Timber.e(e);
        }
    }

    /**
     * Calendar data from the calendar source. The selected day is an index into days, disabled
     * days included; the pager and picker update it, so it carries the selection across view
     * rebuilds.
     */
    public static class CalendarInfo implements Serializable {
        private static final long serialVersionUID = -2170373960965294959L;

        @JsonProperty("selected_day_index")
        private int selectedDay;
        @JsonProperty("days")
        private List<DayInfo> days;

        public List<DayInfo> getDays() {
            return days;
        }

        public int getSelectedDay() {
            return selectedDay;
        }

        public void setSelectedDay(int selectedDay) {
            this.selectedDay = selectedDay;
        }
    }

}

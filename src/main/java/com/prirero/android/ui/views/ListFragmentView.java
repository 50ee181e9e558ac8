/*
 * Shows a navigation document's items in a RecyclerView, as a vertical list with dividers or as a
 * grid, and connects filtering, delayed search and section header filters to the adapter chosen
 * for the document's decoration type. The constructor picks the layout manager, and in grid mode
 * it forces plain decoration, so an adapter later built by setAdapter from the same document is
 * the plain one. initHeaderFilters, headerFilterClicked and the filter checks cast the adapter to
 * the grouped type, so they rely on setAdapter having run with a grouped or indexed decoration.
 * Filtering and searching clear the sticky header cache so headers match the new item positions.
 * The no-data methods fill title, description and button from the document's placeholders or from
 * translated defaults.
 */
package com.prirero.android.ui.views;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.fasterxml.jackson.databind.JsonNode;
import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.adapters.recyclerviews.FilterableListRecyclerAdapter;
import com.prirero.android.adapters.recyclerviews.GroupedListRecyclerAdapter;
import com.prirero.android.fragments.ListNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.NoDataPlaceholder;
import com.prirero.android.models.navdoc.DecoratedNavDoc;
import com.prirero.android.utils.RenderValues;

import java.util.LinkedList;
import java.util.Set;

public class ListFragmentView extends FilterableFragmentView<DecoratedNavDoc, ListNavFragment> {

    protected static final String TAG = ListFragmentView.class.getSimpleName();
    /**
     * Grid column counts used by initListOrGridLayout: 3 on a tablet, 2 otherwise.
     */
    private static final int GRID_NUMBER_OF_COLUMNS_PHONE = 2;
    private static final int GRID_NUMBER_OF_COLUMNS_TABLET = 3;

    /**
     * Created with Handler's no-argument constructor, so it is bound to the looper of the thread
     * that builds this view, and delayed searches run on that thread.
     */
    protected final SearchHandler searchHandler;
    protected ListViewHolder listViewHolder;
    /**
     * Stays null until setAdapter runs; filter skips its work while it is null.
     */
    protected FilterableListRecyclerAdapter modelAdapter;
    /**
     * Kept apart from the inherited navDoc field; setNavDoc in the base class updates only the
     * inherited one, not this copy.
     */
    private DecoratedNavDoc navDoc;
    /**
     * Only set for indexed and grouped decoration; in plain mode it stays null and the header
     * cache clears are skipped.
     */
    private StickyHeaderDecoration decor;
    /**
     * Read when setNothingMatchData runs, so it must be set before showNothingMatchPlaceholder for
     * the button to remove filters.
     */
    private View.OnClickListener onRemoveFiltersButtonClickListener;

    public ListFragmentView(
            ListNavFragment navFragment, DecoratedNavDoc navDoc, View containingView) {
        super(navFragment, navDoc, containingView);

        this.searchHandler = new SearchHandler();
        this.navDoc = navDoc;
        // The holder must exist before initListOrGridLayout, which sets the layout manager on its
        // RecyclerView.
        listViewHolder = new ListViewHolder(containingView);
        initListOrGridLayout();
    }

    /**
     * Returns the section headers to use as header filters when the list is grouped or indexed, has more than
     * one section, header filters are enabled and no grid layout is used; otherwise an empty list.
     */
    private LinkedList<String> initHeaderFilterSections() {
        LinkedList<String> sections = new LinkedList<>();

        if (navDoc.getDecorationType() == NavFragment.DecorationType.IndexedDecoration
                || navDoc.getDecorationType() == NavFragment.DecorationType.GroupedDecoration) {
            // The cast holds because setAdapter builds a GroupedListRecyclerAdapter for both of
            // these decoration types.
            Set<String> headers = ((GroupedListRecyclerAdapter) modelAdapter).getSections();

            // A single section gives no header filters; for example, headers {A} return an empty
            // list, so no "all" entry is added either.
            if (headers.size() > 1 && getNavFragment().shouldShowHeaderFilters() && !getNavDoc().useGridLayout()) {
                sections.addAll(headers);
            }
        }

        return sections;
    }

    private void initListOrGridLayout() {
        int numberColumns;
        PrireRoActivity fragmentActivity = getFragment().getPrireRoActivity();

        if (navDoc.useGridLayout()) {
            // For example, a tablet gets a 3-column grid and a phone gets a 2-column grid.
            numberColumns = CoreFragmentView.mApp.isTablet() ? GRID_NUMBER_OF_COLUMNS_TABLET : GRID_NUMBER_OF_COLUMNS_PHONE;
            GridLayoutManager mLayoutManager = new GridLayoutManager(fragmentActivity, numberColumns, LinearLayoutManager.VERTICAL, false);
            listViewHolder.recyclerView.setLayoutManager(mLayoutManager);
            // Forcing plain decoration means no sticky headers and no header filters in grid mode,
            // because those checks look at the decoration type.
            navDoc.setDecorationType(NavFragment.DecorationType.PlainDecoration);
        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(fragmentActivity);
            listViewHolder.recyclerView.setLayoutManager(mLayoutManager);

            // Dividers are added only in list mode; grid cells get none.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                    fragmentActivity, mLayoutManager.getOrientation());
            listViewHolder.recyclerView.addItemDecoration(dividerItemDecoration);
        }
    }

    private void showOrHideHeaderFilters() {
        // Uses the same condition as initHeaderFilterSections, so the filter bar is shown exactly
        // when filter entries are produced; keep the two in step.
        if ((navDoc.getDecorationType() == NavFragment.DecorationType.IndexedDecoration
                || navDoc.getDecorationType() == NavFragment.DecorationType.GroupedDecoration)
                && ((GroupedListRecyclerAdapter) modelAdapter).getSections().size() > 1
                && getNavFragment().shouldShowHeaderFilters()
                && !getNavDoc().useGridLayout()) {
            getNavFragment().showHeaderFilters();
        } else {
            getNavFragment().hideHeaderFilters();
        }
    }

    @Override
    public void filter(FiltersDocument filtersDocument) {

        if (getAdapter() != null) {
            getAdapter().filter(filtersDocument);
            if (decor != null) {
                // Sticky headers are cached by the decoration, and filtering moves items to new
                // positions, so the cache is dropped and headers are rebuilt.
                decor.clearHeaderCache();
            }
        }
    }

    public FilterableListRecyclerAdapter getAdapter() {
        return modelAdapter;
    }

    public void headerFilterClicked(String header) {
        // Compares with the same translated "all" label that initHeaderFilters puts first,
        // ignoring case; a real section whose title matches that label would reset the filter
        // instead of selecting that section.
        if (header.equalsIgnoreCase(trHelper.find("filters.all"))) {
            ((GroupedListRecyclerAdapter) getAdapter()).resetFilterByHeader();
        } else {
            ((GroupedListRecyclerAdapter) getAdapter()).filterByHeader(header);
        }
    }

    public void hideContent() {
        // Fades the list out; it becomes GONE only when the fade ends.
        hideViewWithAnimation(getViewHolder().recyclerView);
    }

    public void hideNoDataPlaceholder() {
        listViewHolder.noDataTitle.setVisibility(View.GONE);
        listViewHolder.noDataDescription.setVisibility(View.GONE);
        listViewHolder.noDataButton.setVisibility(View.GONE);
    }

    public void initHeaderFilters() {
        // Bar visibility is set first, then the entries are built; both use the same conditions.
        showOrHideHeaderFilters();
        LinkedList<String> headerFilters = initHeaderFilterSections();

        if (!headerFilters.isEmpty()) {
            // The "all" label becomes the first entry, e.g. sections [A, B] become [all, A, B].
            headerFilters.addFirst(trHelper.find("filters.all"));
            ((ListNavFragment) getNavFragment()).addHeaderFilters(headerFilters);
        }
    }

    public void onSearch(String searchQuery) {
        // avoid performing multiple search operations while the user is typing
        searchHandler.removeMessages(0);
        // Any pending search is dropped before the new query is queued, so only the last query
        // typed within 500 ms runs; typing "a" then "ab" quickly runs one search for "ab", 500 ms
        // after the last key.
        searchHandler.sendMessageDelayed(searchHandler.obtainMessage(0, searchQuery), 500);
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        themeViews();
    }

    public void setAdapter(DecoratedNavDoc navDoc) {

        NavFragment.DecorationType decorationType = navDoc.getDecorationType();

        // Indexed and grouped both get the grouped adapter with sticky headers; only indexed shows
        // the fast scroller, tinted with the primary color; plain gets the filterable adapter and
        // no header decoration.
        switch (decorationType) {
            case IndexedDecoration:
                modelAdapter = new GroupedListRecyclerAdapter(navDoc);
                decor = new StickyHeaderDecoration((GroupedListRecyclerAdapter) modelAdapter);

                listViewHolder.recyclerView.setAdapter(modelAdapter);
                listViewHolder.recyclerView.addItemDecoration(decor);

                // The fast scroller is attached in every case, and visibility alone decides
                // whether it is used.
                listViewHolder.recyclerFastScroller.setRecyclerView(listViewHolder.recyclerView);
                listViewHolder.recyclerFastScroller.setHandleColor(Themer.getColorPrimary());
                listViewHolder.recyclerFastScroller.setVisibility(View.VISIBLE);
                break;
            case GroupedDecoration:
                modelAdapter = new GroupedListRecyclerAdapter(navDoc);
                decor = new StickyHeaderDecoration((GroupedListRecyclerAdapter) modelAdapter);

                listViewHolder.recyclerView.setAdapter(modelAdapter);
                listViewHolder.recyclerView.addItemDecoration(decor);

                listViewHolder.recyclerFastScroller.setRecyclerView(listViewHolder.recyclerView);
                listViewHolder.recyclerFastScroller.setVisibility(View.GONE);
                break;
            case PlainDecoration:
            default:
                modelAdapter = new FilterableListRecyclerAdapter(navDoc);
                listViewHolder.recyclerView.setAdapter(modelAdapter);

                listViewHolder.recyclerFastScroller.setRecyclerView(listViewHolder.recyclerView);
                listViewHolder.recyclerFastScroller.setVisibility(View.GONE);
        }

        // A row click passes that row's raw data to the fragment's event handling.
        modelAdapter.setOnItemClickListener((rowInfo) -> ((ListNavFragment) getNavFragment())
                .executeEvents(rowInfo.rawData));
    }

    public void setOnRemoveFiltersButtonClickListener(
            View.OnClickListener listener) {
        this.onRemoveFiltersButtonClickListener = listener;
    }

    @Override
    public void setupViews() {
        setupToolBar();
        themeViews();
    }

    public void showContent() {
        showViewWithAnimation(getViewHolder().recyclerView);
    }

    public void showNothingFoundPlaceholder() {
        setNothingFoundData();
        showViewWithAnimation(listViewHolder.noDataTitle);
        showViewWithAnimation(listViewHolder.noDataDescription);

        NoDataPlaceholder nothingFoundPlaceholder = navDoc.getNothingFoundPlaceholder();

        // The button appears only when the placeholder defines navigation events; INVISIBLE keeps
        // its space in the layout, unlike GONE.
        if (nothingFoundPlaceholder != null && !nothingFoundPlaceholder.getNavEventSpecs().isEmpty()) {
            showViewWithAnimation(listViewHolder.noDataButton);
        } else {
            listViewHolder.noDataButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showNothingMatchPlaceholder() {
        setNothingMatchData();
        showViewWithAnimation(listViewHolder.noDataTitle);
        showViewWithAnimation(listViewHolder.noDataDescription);
        // Unlike the nothing-found case, the button is always shown here, because it carries the
        // remove-filters listener.
        showViewWithAnimation(listViewHolder.noDataButton);
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        final JsonNode listViewTheme = getNavThemeDirectives();

        themeToolBar();

        // Jackson's path returns a missing node rather than null when "empty_view" is absent, so
        // the Themer calls below receive a node in every case.
        final JsonNode emptyViewDirectives = listViewTheme.path("empty_view");

        // Only the title is checked; layouts without the no-data views skip the styling.
        if (listViewHolder.noDataTitle != null) {
            Themer.themeTextView("title", listViewHolder.noDataTitle, emptyViewDirectives);
            Themer.themeTextView("subtitle", listViewHolder.noDataDescription, emptyViewDirectives);
            Themer.themeButton("button", listViewHolder.noDataButton, emptyViewDirectives);
        }
    }

    @Override
    public ListViewHolder getViewHolder() {
        return listViewHolder;
    }

    public void setSearchTemplate(String template) {
    }

    protected void setNothingFoundData() {

        String nothingFoundTitle = getTrHelper().find("list_nav.nocontents.title");
        String nothingFoundDescription = getTrHelper().find("list_nav.nocontents.subtitle");
        String nothingFoundButton = getTrHelper().find("list_nav.nocontents.button");

        NoDataPlaceholder nothingFoundPlaceholder = navDoc.getNothingFoundPlaceholder();

        // Each text falls back on its own; a placeholder with only a title gets that title plus
        // the translated description and button caption.
        String title = nothingFoundPlaceholder != null && nothingFoundPlaceholder.getTitle() != null
                ? nothingFoundPlaceholder.getTitle() : nothingFoundTitle;
        listViewHolder.noDataTitle.setText(title);

        String description =
                nothingFoundPlaceholder != null && nothingFoundPlaceholder.getDescription() != null
                        ? nothingFoundPlaceholder.getDescription() : nothingFoundDescription;
        listViewHolder.noDataDescription.setText(description);

        String button =
                nothingFoundPlaceholder != null && nothingFoundPlaceholder.getButtonCaption() != null
                        ? nothingFoundPlaceholder.getButtonCaption() : nothingFoundButton;
        listViewHolder.noDataButton.setText(button);

        // With no events, no listener is set here and the button keeps any earlier one;
        // showNothingFoundPlaceholder hides the button in that case.
        if (nothingFoundPlaceholder != null && !nothingFoundPlaceholder.getNavEventSpecs().isEmpty()) {
            listViewHolder.noDataButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new RenderValues is passed, so the events run without row-specific values.
                    executeNavEvents(nothingFoundPlaceholder.getNavEventSpecs(), new RenderValues());
                }
            });
        }
    }

    protected void setNothingMatchData() {
        String nothingMatchTitle = getTrHelper().find("list_nav.noresults.title");
        String nothingMatchDescription = getTrHelper().find("list_nav.noresults.subtitle");
        String nothingMatchButton = getTrHelper().find("list_nav.noresults.button");

        NoDataPlaceholder nothingMatchPlaceholder = navDoc.getNothingMatchPlaceholder();

        String title =
                nothingMatchPlaceholder != null && nothingMatchPlaceholder.getTitle() != null ? nothingMatchPlaceholder.getTitle() : nothingMatchTitle;
        listViewHolder.noDataTitle.setText(title);

        String description = nothingMatchPlaceholder != null && nothingMatchPlaceholder.getDescription() != null
                ? nothingMatchPlaceholder.getDescription() : nothingMatchDescription;
        listViewHolder.noDataDescription.setText(description);

        String button = nothingMatchPlaceholder != null && nothingMatchPlaceholder.getButtonCaption() != null
                ? nothingMatchPlaceholder.getButtonCaption() : nothingMatchButton;
        listViewHolder.noDataButton.setText(button);
        // If no remove-filters listener was set, this passes null and clears any listener the
        // button had.
        listViewHolder.noDataButton.setOnClickListener(onRemoveFiltersButtonClickListener);
    }

    class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds the query string queued by onSearch; the header cache is cleared
            // because the search changes item positions.
            getAdapter().search((String) msg.obj);
            if (decor != null) {
                decor.clearHeaderCache();
            }
        }
    }

    /**
     * Looks each view up by id in the containing view; findViewById returns null for ids missing
     * from the layout, which themeViews allows for.
     */
    public static class ListViewHolder extends NavFragmentViewHolder {

        public final RecyclerView recyclerView;
        private final FastScroller recyclerFastScroller;
        private final TextView noDataTitle;
        private final TextView noDataDescription;
        private final Button noDataButton;

        public ListViewHolder(View containingView) {
            super(containingView);
            recyclerView = containingView.findViewById(R.id.list);
            recyclerFastScroller = containingView.findViewById(R.id.fast_scroller);
            noDataTitle = containingView.findViewById(R.id.no_data_title);
            noDataDescription = containingView.findViewById(R.id.no_data_description);
            noDataButton = containingView.findViewById(R.id.no_data_button);
        }
    }
}

/*
 * Shows one agenda day as a paged RecyclerView, fetching rows from an AgendaProvider that must be
 * set before the view is created. onCreateView either reuses saved or retained rows or starts a
 * first load through loadDs. Scrolling to the last row requests the next page named by that row,
 * and the isBusy flag lets only one request run at a time. Local broadcasts patch single rows in
 * place or clear a master row's inline rows. When there are no rows, showNoData renders the
 * provider's empty-state icon and label, and the rows plus the last load time are saved with
 * instance state.
 */
package com.prirero.android.fragments.agenda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.decoration.AgendaDividerDecoration;
import com.prirero.android.adapters.decoration.AgendaDividerDecorationKt;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.agenda.MasterAgendaRowInfo;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.ui.views.CoreFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.ScreenUtils;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.image.ImageLoader;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class AgendaDayFragment extends CoreFragment {
    /**
     * Bundle key under which the adapter's rows are saved as a Serializable and read back in
     * onCreateView.
     */
    public static final String KEY_LIST = "list-items";
    /**
     * Argument key for the day index, written by newInstance and passed to getAgendaRows through
     * getAgendaDayIndex.
     */
    public static final String KEY_AGENDA_DAY_INDEX = "AgendaDayFragment#AgendaDayIndex";
    /**
     * Saves lastLoadTimestamp so that a recreated view can compare it with the provider's last
     * narrowing time.
     */
    private static final String BUNDLE_LAST_LOADING_TIMESTAMP = "AgendaDayFragment#lastLoadingTimestamp";
    /**
     * Created only when null in onCreateView, so it and its rows outlive a destroyed view while
     * this fragment instance lives.
     */
    protected AgendaDayRecyclerAdapter adapter;
    private AgendaListViewHolder viewHolder;
    private AgendaProvider agendaProvider;
    /**
     * True while a getAgendaRows request is outstanding; both loadDs and the scroll listener
     * refuse to start another load while it is set.
     */
    private boolean isBusy = false;
    /**
     * Set once a page comes back empty; after that the scroll listener stops paging, and nothing
     * in this class clears it again.
     */
    private boolean disableLoadMore;
    /**
     * Wall-clock time of the last result that was shown; zero until then.
     */
    private long lastLoadTimestamp;
    /**
     * Flips to true after the first shown result scrolls to the current or next session, so that
     * later pages do not move the list.
     */
    private AtomicBoolean listScrolled = new AtomicBoolean(false);

    /**
     * Handles both local broadcasts registered in onCreateView; each carries a HashMap extra named
     * data whose target entry is a row id.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            // getSerializableExtra returns null when the extra is missing.
            final HashMap<String, Object> data = (HashMap<String, Object>) intent.getSerializableExtra("data");
            switch (intent.getAction()) {
                case "rowsUpdated":
                    // The -1 marks the top level, so a match there redraws its own position and a
                    // match nested in a master row redraws that master.
                    if (data != null) tryUpdatingRow((String) data.get("target"), data.get("updates"), adapter.getList(), -1);
                    break;

                // Finds the first master row whose id equals target, ignoring case, empties its
                // inline rows and redraws that position.
                case "slotUpdated":
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        BaseAgendaRowInfo info = adapter.getList().get(i);
                        if ("master".equalsIgnoreCase(info.getRowType()) && info.getId().equalsIgnoreCase((String) data.get("target"))) {
                            if (info instanceof MasterAgendaRowInfo) {
                                ((MasterAgendaRowInfo) info).getInlineRows().clear();
                            }
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Starts paging once the last adapter item is visible, for example position 19 of 20 items.
     * The next-page descriptor comes from that last row, and a null descriptor means there is
     * nothing more to load.
     */
    private RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager manager = (LinearLayoutManager) viewHolder.recyclerView.getLayoutManager();
            if (manager != null && !isBusy && !disableLoadMore) {
                if (manager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    BaseAgendaRowInfo info = adapter.getList().get(manager.findLastVisibleItemPosition());
                    if (info.getNextPage() != null) {
                        loadDs(info.getNextPage());
                    }
                }
            }
        }
    };

    private void hideNoData() {
        viewHolder.noDataImage.setVisibility(View.GONE);
        viewHolder.noDataDescription.setVisibility(View.GONE);
    }

    /**
     * A null lastRowInfo means a first load, shown with the full-screen progress bar. Otherwise it
     * is the previous page's next-page map, and the adapter shows its own loading state instead.
     * Results are appended to the adapter.
     */
    private void loadDs(Map<String, Object> lastRowInfo) {
        if (isBusy) {
            return;
        }

        if (agendaProvider == null) {
            showNoData();
            return;
        }
        // Set before the request starts, so a scroll event during the call cannot start a second
        // load.
        isBusy = true;
        if (lastRowInfo != null) {
            adapter.setLoading(true);
        } else {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }

        if (agendaProvider != null) {
            // The callbacks may arrive after onDestroyView has set viewHolder to null, which is
            // why both of them check it before touching views.
            agendaProvider.getAgendaRows(getAgendaDayIndex(), lastRowInfo, new TypedSourceConsumer<List<BaseAgendaRowInfo>>() {
                @Override
                protected void onError() {
                    super.onError();
                    // Clearing the busy flag lets a later scroll retry the same page.
                    isBusy = false;
                    if (lastRowInfo != null) {
                        adapter.setLoading(false);
                    } else if (viewHolder != null) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTypedSourceLoaded(List<BaseAgendaRowInfo> list) {
                    isBusy = false;

                    // Only an empty page ends paging; a null list leaves paging on.
                    if (list != null && list.isEmpty()) {
                        disableLoadMore = true;
                    }

                    if (lastRowInfo != null) {
                        adapter.setLoading(false);
                    } else if (viewHolder != null) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                    // The view is gone, so the rows are dropped after the busy and loading state
                    // were reset.
                    if (viewHolder == null) {
                        return;
                    }

                    // Rows are shown if this page has any or the adapter already holds some, so an
                    // empty later page keeps the existing list instead of switching to the empty
                    // state.
                    if ((list != null && !list.isEmpty()) || (adapter.getList() != null && !adapter.getList().isEmpty())) {
                        hideNoData();
                        adapter.addAll(list);
                        lastLoadTimestamp = System.currentTimeMillis();

                        // getAndSet makes the auto-scroll run once per fragment instance.
                        if (list != null && !listScrolled.getAndSet(true)) {
                            // Takes the current or next session id from the adapter's rows and
                            // looks for it within this page. If the id sits at page positions 3
                            // and 7, index becomes 7; if it is absent, index stays 0.
                            String id = AgendaDividerDecorationKt.findCurrentOrNextSessionId(adapter);
                            int index = 0;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getId().equals(id)) {
                                    index = Math.max(index, i);
                                }
                            }

                            viewHolder.recyclerView.scrollToPosition(index);
                            // Shifts the list by 16dp so the target row does not sit flush with
                            // the top edge.
                            viewHolder.recyclerView.scrollBy(0, ScreenUtils.pxFromDp(requireContext(), 16) * -1);
                        }
                    } else {
                        showNoData();
                    }
                }
            });
        }
    }

    /**
     * The toolbar is not owned by this fragment. setAgendaProvider must still be called before the
     * view is created.
     */
    public static AgendaDayFragment newInstance(int dayIndex) {
        AgendaDayFragment agendaListFragment = new AgendaDayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_AGENDA_DAY_INDEX, dayIndex);
        agendaListFragment.setArguments(bundle);
        agendaListFragment.setOwnToolbar(false);

        return agendaListFragment;
    }

    /**
     * Shows the provider's empty-state icon and translated label; each one is hidden when the
     * provider gives none.
     */
    private void showNoData() {
        AgendaNavDoc.EmptyStateData emptyStateData = agendaProvider.getEmptyStateData();
        if (emptyStateData.getIcon() != null) {

            String icon;
            try {
                // An icon path that has no "://" and does not start with "/" is resolved against
                // the active event database's base URL. For example, "icons/empty.png" becomes the
                // base URL followed by "/icons/empty.png"; other values pass through unchanged.
                icon = !emptyStateData.getIcon().contains("://") && emptyStateData.getIcon().charAt(0) != '/'
                        ? PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getUrlBuilder().toUrlString().concat("/" + emptyStateData.getIcon())
                        : emptyStateData.getIcon();
            } catch (CharacterCodingException e) {
                // Returning here skips both the icon and the label handling below.
                Timber.w(e);
                return;
            }

            ImageLoader.displayImage(icon, viewHolder.noDataImage, new ImageLoader.ImageLoadingListener() {
                @Override
                public void onLoadingComplete(@Nullable Drawable drawable) {
                    // Image loading finishes asynchronously and may complete after the view was
                    // destroyed.
                    if (viewHolder == null) {
                        return;
                    }
                    viewHolder.noDataImage.setVisibility(View.VISIBLE);
                    viewHolder.noDataImage.setImageBitmap(ImageHelper.createBitmapFromDrawable(drawable));
                }

                @Override
                public void onLoadingFailed(@Nullable Exception e) {
                    if (viewHolder == null) {
                        return;
                    }
                    viewHolder.noDataImage.setVisibility(View.GONE);
                }
            });
        } else {
            viewHolder.noDataImage.setVisibility(View.GONE);
        }

        if (emptyStateData.getLabel() != null && !emptyStateData.getLabel().isEmpty()) {
            viewHolder.noDataDescription.setVisibility(View.VISIBLE);
            // The label is a key that is translated through TrHelper before it is displayed.
            viewHolder.noDataDescription.setText(TrHelper.getInstance().find(agendaProvider.getEmptyStateData().getLabel()));
        } else {
            viewHolder.noDataDescription.setVisibility(View.GONE);
        }
    }


    /**
     * Searches the rows recursively for one whose id matches, ignoring case. It merges the update
     * payload into that row with Jackson's readerForUpdating, so only the fields present in the
     * payload change. masterPosition is the index of the enclosing master row, or -1 at the top
     * level, and picks the adapter position to redraw. Returns true once a row was updated, which
     * stops the search at every level.
     */
    private boolean tryUpdatingRow(String id, Object o, List<BaseAgendaRowInfo> list, int masterPosition) {
        for (int i = 0; i < list.size(); i++) {
            BaseAgendaRowInfo info = list.get(i);
            MasterAgendaRowInfo master;
            // Master rows with inline rows are searched recursively; otherwise the row itself is matched by id
            if ("master".equalsIgnoreCase(info.getRowType())
                    && (master = (MasterAgendaRowInfo) info).getInlineRows() != null && !master.getInlineRows().isEmpty()) {
                if (tryUpdatingRow(id, o, master.getInlineRows(), i)) {
                    return true;
                }
            } else if (info.getId().equalsIgnoreCase(id)) {
                try {
                    // The payload is serialized to JSON bytes and then read onto the existing row
                    // object.
                    ObjectMapperFactory.getObjectMapper()
                            .readerForUpdating(info)
                            .readValue(ObjectMapperFactory.getObjectMapper().writeValueAsBytes(o));
                    adapter.notifyItemChanged(masterPosition == -1 ? i : masterPosition);
                    return true;
                } catch (IOException e) {
                    PrireRoLog.e(AgendaDayFragment.class.toString(), "Parsing failed rows:update");
                    // Returning false from a nested call lets the caller one level up keep
                    // scanning its remaining rows.
                    return false;
                }
            }
        }

        return false;
    }

    public int getAgendaDayIndex() {
        // Bundle.getInt yields 0 when the key is absent.
        return getArguments().getInt(KEY_AGENDA_DAY_INDEX);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_agenda_list, container, false);
        viewHolder = new AgendaListViewHolder(frameLayout);


        // On view recreation the retained adapter still holds the rows loaded earlier.
        if (adapter == null) {
            adapter = new AgendaDayRecyclerAdapter();
        }

        viewHolder.recyclerView.setAdapter(adapter);
        viewHolder.recyclerView.addOnScrollListener(listener);
        viewHolder.recyclerView.addItemDecoration(new AgendaDividerDecoration(requireContext()));

        // Starts from the retained rows; saved state, when present, replaces them.
        List<BaseAgendaRowInfo> list = new ArrayList<>(adapter.getList());
        if (savedInstanceState != null) {
            list = (List<BaseAgendaRowInfo>) savedInstanceState.getSerializable(KEY_LIST);
            lastLoadTimestamp = savedInstanceState.getLong(BUNDLE_LAST_LOADING_TIMESTAMP);
        }

        // Reuses the rows only when there are some and the provider's last narrowing time is not
        // later than the last load. For example, narrowing at 1000 and a load at 1200 reuses the
        // rows, while narrowing at 1500 clears the adapter and loads the first page.
        if (agendaProvider.getLastNarrowingTimestamp() <= lastLoadTimestamp && list != null && !list.isEmpty()) {
            List<BaseAgendaRowInfo> finalList = list;
            viewHolder.getView().post(() -> adapter.setList(finalList));
        } else {
            adapter.setList(new ArrayList<>());
            loadDs(null);
        }
        themeViews();

        // One receiver is registered for both actions, so the single unregisterReceiver call in
        // onDestroyView removes both registrations.
        LocalBroadcastManager.getInstance(mApp)
                .registerReceiver(updateReceiver, new IntentFilter("rowsUpdated"));

        LocalBroadcastManager.getInstance(mApp)
                .registerReceiver(updateReceiver, new IntentFilter("slotUpdated"));

        return viewHolder.getView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener and adapter and setting viewHolder to null lets pending load and
        // image callbacks see that the view is gone.
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(updateReceiver);
        viewHolder.recyclerView.removeOnScrollListener(listener);
        viewHolder.recyclerView.setAdapter(null);
        viewHolder = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getParentFragment() instanceof AgendaNavFragment) {
            AgendaNavFragment agendaNavFragment = (AgendaNavFragment) getParentFragment();
            // Bottom padding leaves room below the last row: 80dp when the parent's filter chip is
            // visible, 8dp otherwise.
            int cardInToolbarHeight = agendaNavFragment.isFilterChipVisible() ? 80 : 8;
            int padding = ScreenUtils.pxFromDp(requireContext(), cardInToolbarHeight);
            viewHolder.recyclerView.setPadding(0, 0, 0, padding);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(BUNDLE_LAST_LOADING_TIMESTAMP, lastLoadTimestamp);
        if (adapter != null && adapter.getList() != null) {
            // The rows are stored as a Serializable, so they must be serializable to come back
            // through onCreateView.
            outState.putSerializable(KEY_LIST, adapter.getList());
        }
    }

    /**
     * Must be called before onCreateView, which reads the provider's last narrowing timestamp
     * without a null check.
     */
    public void setAgendaProvider(AgendaProvider agendaProvider) {
        this.agendaProvider = agendaProvider;
    }

    /**
     * Themes the list and the progress wheel from the navigation theme directives and bolds the
     * empty-state label.
     */
    protected void themeViews() {
        JsonNode directives = getNavThemeDirectives();
        viewHolder.noDataDescription.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        Themer.themeRecyclerView("list", viewHolder.recyclerView, directives, true);
        Themer.themeEndlessProgressWheel("navigation_bar", viewHolder.progressBar, directives);
    }

    /**
     * ViewHolder
     */
    public static class AgendaListViewHolder extends CoreFragmentView.FragmentViewHolder {
        final RecyclerView recyclerView;
        final ProgressBar progressBar;
        final ImageView noDataImage;
        final TextView noDataDescription;

        /**
         * Looks up the list, the progress bar and the two empty-state views by id in the
         * fragment_agenda_list layout.
         */
        public AgendaListViewHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.list);
            progressBar = view.findViewById(R.id.progressBar);
            noDataImage = view.findViewById(R.id.noDataImage);
            noDataDescription = view.findViewById(R.id.noDataDescription);
        }
    }
}

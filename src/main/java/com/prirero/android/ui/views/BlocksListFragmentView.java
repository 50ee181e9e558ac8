/*
 * Shows a blocks-list screen as a RecyclerView, with a vertical LinearLayoutManager set in the
 * constructor, inside a swipe-refresh layout under an app bar. setupViews sends pull-to-refresh to
 * the fragment's refreshPage and attaches a scroll listener that calls loadMoreIfAtEnd, which asks
 * the fragment for the next page named by the last block. The adapter and the app-bar offset
 * listener are supplied from outside. onDestroyView detaches the scroll, offset and refresh
 * listeners and the adapter. saveScroll and loadScroll carry the layout manager's state from one
 * call to the other.
 */
package com.prirero.android.ui.views;

import android.content.res.Configuration;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.appbar.AppBarLayout;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;
import com.prirero.android.fragments.BlocksListNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.navdoc.BlocksListNavDoc;

import java.util.Map;

/**
 * View of a blocks-list screen: the blocks in a list under a collapsing app bar, pull to refresh,
 * the "new content" button, and the next page asked for when the end of the list is reached.
 */
public class BlocksListFragmentView extends NavFragmentView<BlocksListNavDoc, BlocksListNavFragment> {

    private final BlocksListViewHolder viewHolder;
    /**
     * State captured by saveScroll. It stays null until then, or when there was no layout manager,
     * and loadScroll then does nothing.
     */
    private Parcelable savedScroll;
    /**
     * The listener currently on the app bar, kept so that it can be removed when it is replaced or
     * when the view is destroyed.
     */
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener;

    /**
     * A single instance, so that setupViews and onDestroyView remove exactly the listener that was
     * added.
     */
    private final RecyclerView.OnScrollListener endlessScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Runs on every scroll event, however small, so loadMoreIfAtEnd does all of its own
            // checks before asking for anything.
            loadMoreIfAtEnd();
        }
    };

    public BlocksListFragmentView(BlocksListNavFragment navFragment, BlocksListNavDoc navDoc, ViewGroup containingView) {
        super(navFragment, navDoc, containingView);
        viewHolder = new BlocksListViewHolder(containingView);
        // Set once here; loadMoreIfAtEnd does nothing unless the manager is a LinearLayoutManager.
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(containingView.getContext()));
    }

    public void setAdapter(BlocksListRecyclerAdapter adapter) {
        viewHolder.recyclerView.setAdapter(adapter);
    }

    public void setAppBarOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
        if (appBarOffsetListener != null) {
            // The previous listener is removed first, so calling this again replaces the listener
            // instead of adding a second one.
            viewHolder.appBar.removeOnOffsetChangedListener(appBarOffsetListener);
        }
        appBarOffsetListener = listener;
        viewHolder.appBar.addOnOffsetChangedListener(listener);
    }

    public void setAppBarExpanded(boolean expanded) {
        // The false flag applies the change without animation.
        viewHolder.appBar.setExpanded(expanded, false);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return viewHolder.swipeRefreshLayout;
    }

    @Override
    public void setupViews() {
        setupToolBar();
        viewHolder.swipeRefreshLayout.setOnRefreshListener(() -> getNavFragment().refreshPage());
        // Removing before adding means a repeated setupViews still leaves only one copy of the
        // listener attached.
        viewHolder.recyclerView.removeOnScrollListener(endlessScrollListener);
        viewHolder.recyclerView.addOnScrollListener(endlessScrollListener);
    }

    /**
     * When the last block is shown and the screen is not loading, the next page named by that
     * block is loaded.
     */
    void loadMoreIfAtEnd() {
        final RecyclerView.LayoutManager manager = viewHolder.recyclerView.getLayoutManager();
        final RecyclerView.Adapter<?> adapter = viewHolder.recyclerView.getAdapter();
        // Nothing is loaded without a linear manager, without a BlocksListRecyclerAdapter, or
        // while the fragment reports that it is busy.
        if (!(manager instanceof LinearLayoutManager) || !(adapter instanceof BlocksListRecyclerAdapter)
                || getNavFragment().isBusy()) {
            return;
        }
        final int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        // With 10 items, only position 9 as the last visible one goes on. An empty list gives
        // NO_POSITION, which the first check stops.
        if (last == RecyclerView.NO_POSITION || last != adapter.getItemCount() - 1) {
            return;
        }
        final BlockInfo lastBlock = ((BlocksListRecyclerAdapter) adapter).getBlock(last);
        // A missing block or a null next page means there is nothing more to load.
        final Map<String, Object> nextPage = lastBlock == null ? null : lastBlock.getNextPage();
        if (nextPage != null) {
            getNavFragment().loadMore(nextPage);
        }
    }

    @Override
    public void themeViews() {
        super.themeViews();
        final JsonNode directives = getNavThemeDirectives();
        Themer.themeBackgroundView("content_view", getView(), directives);
        Themer.themeRecyclerView("list", viewHolder.recyclerView, directives, false);
        // The refresh spinner takes the primary theme colour.
        viewHolder.swipeRefreshLayout.setColorSchemeColors(Themer.getColorPrimary());
        themeToolBar();
    }

    /** The decorations are laid out again, after blocks were added, removed or changed. */
    public void invalidateAdapterDecorations() {
        viewHolder.recyclerView.invalidateItemDecorations();
    }

    /** Remembers the scroll position of the list (e.g. before a search replaces it). */
    public void saveScroll() {
        final RecyclerView.LayoutManager manager = viewHolder.recyclerView.getLayoutManager();
        // Null when there is no layout manager, so a later loadScroll leaves the list where it is.
        savedScroll = manager == null ? null : manager.onSaveInstanceState();
    }

    /** Goes back to the position saveScroll remembered. */
    public void loadScroll() {
        final RecyclerView.LayoutManager manager = viewHolder.recyclerView.getLayoutManager();
        if (manager != null && savedScroll != null) {
            manager.onRestoreInstanceState(savedScroll);
        }
    }

    /** The blocks are laid out again for the new width. */
    public void onConfigurationChanged(Configuration newConfig) {
        if (viewHolder.recyclerView.getAdapter() != null) {
            // Rebinds every item, so each block is measured again for the new configuration.
            viewHolder.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void onDestroyView() {
        viewHolder.recyclerView.removeOnScrollListener(endlessScrollListener);
        if (appBarOffsetListener != null) {
            viewHolder.appBar.removeOnOffsetChangedListener(appBarOffsetListener);
        }
        viewHolder.swipeRefreshLayout.setOnRefreshListener(null);
        // Detaching the adapter lets the RecyclerView release its item views.
        viewHolder.recyclerView.setAdapter(null);
    }

    @Override
    public BlocksListViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Holds the list, the new-content button, the refresh layout and the app bar, all found in the
     * containing view.
     */
    public static class BlocksListViewHolder extends NavFragmentViewHolder {

        public final RecyclerView recyclerView;
        public final TextView newBlocksTextView;
        final SwipeRefreshLayout swipeRefreshLayout;
        final AppBarLayout appBar;

        BlocksListViewHolder(View containingView) {
            super(containingView);
            recyclerView = containingView.findViewById(R.id.blocks_list);
            newBlocksTextView = containingView.findViewById(R.id.new_blocks);
            swipeRefreshLayout = containingView.findViewById(R.id.swipe_refresh);
            appBar = containingView.findViewById(R.id.app_bar);
        }
    }
}

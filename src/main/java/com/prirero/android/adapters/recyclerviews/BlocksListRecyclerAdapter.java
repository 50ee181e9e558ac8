package com.prirero.android.adapters.recyclerviews;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.utils.PrireRoLog;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The blocks of a blocks-list screen, one row per block, plus a loading row at the end while a
 * further page loads. Each block's view is built once by its creator (content loaded lazily,
 * themed with the screen's directives, reloaded on its triggers) and moved into whichever row
 * shows it, so scrolling keeps loaded blocks. Blocks of kinds with no creator in the build show
 * as empty rows.
 */
public class BlocksListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = BlocksListRecyclerAdapter.class.getSimpleName();
    static final int BLOCK_VIEW_TYPE = 0;
    static final int LOADING_VIEW_TYPE = 1;

    private final List<BlockInfo> items;
    private final JsonNode navThemeDirectives;
    /** By block instance: a reloaded list brings new instances, which get fresh creators. */
    private final Map<BlockInfo, BlockCreator> creators = new IdentityHashMap<>();
    private boolean loading;

    /** The list is the screen's own: it changes it and tells the adapter. */
    public BlocksListRecyclerAdapter(List<BlockInfo> items, JsonNode navThemeDirectives) {
        this.items = items;
        this.navThemeDirectives = navThemeDirectives;
    }

    /** Shows or hides the loading row after the blocks. */
    public void setLoading(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        if (loading) {
            notifyItemInserted(items.size());
        } else {
            notifyItemRemoved(items.size());
        }
    }

    /** The block shown at that position, or null for the loading row. */
    @Nullable
    public BlockInfo getBlock(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return loading && position == items.size() ? LOADING_VIEW_TYPE : BLOCK_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW_TYPE) {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view, parent, false));
        }
        final FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BlockRowViewHolder(container);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.getIndeterminateDrawable()
                    .setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
            return;
        }
        final FrameLayout container = ((BlockRowViewHolder) holder).container;
        container.removeAllViews();
        final BlockCreator creator = getOrCreateCreator(items.get(position), container);
        if (creator == null) {
            return;
        }
        final View blockView = creator.getBlockView();
        if (blockView.getParent() instanceof ViewGroup) {
            ((ViewGroup) blockView.getParent()).removeView(blockView);
        }
        container.addView(blockView);
    }

    private BlockCreator getOrCreateCreator(BlockInfo blockInfo, ViewGroup parent) {
        BlockCreator creator = creators.get(blockInfo);
        if (creator != null) {
            return creator;
        }
        dropCreatorsOfRemovedBlocks();
        try {
            creator = blockInfo.getNewBlockCreator();
            creator.createNewBlockView(parent, View.generateViewId())
                    .withNavThemeDirectives(navThemeDirectives);
        } catch (UnsupportedOperationException | IllegalStateException e) {
            PrireRoLog.w(TAG, "Block left out: " + blockInfo, e);
            return null;
        }
        final BlockCreator loaded = creator;
        creator.loadLazyBlockData(() -> {
            loaded.setupBlockView();
            loaded.themeBlockView();
        });
        creator.adjustViewHeight();
        creator.registerReloadTriggers();
        creators.put(blockInfo, creator);
        return creator;
    }

    private void dropCreatorsOfRemovedBlocks() {
        if (creators.size() < items.size()) {
            return;
        }
        final Map<BlockInfo, Boolean> current = new IdentityHashMap<>();
        for (BlockInfo info : items) {
            current.put(info, Boolean.TRUE);
        }
        for (Iterator<Map.Entry<BlockInfo, BlockCreator>> it = creators.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<BlockInfo, BlockCreator> entry = it.next();
            if (!current.containsKey(entry.getKey())) {
                entry.getValue().unregisterFromChanges();
                it.remove();
            }
        }
    }

    /** The list is gone: the blocks stop listening for reloads. */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        for (BlockCreator creator : creators.values()) {
            creator.unregisterFromChanges();
        }
        creators.clear();
    }

    static class BlockRowViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;

        BlockRowViewHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }
}

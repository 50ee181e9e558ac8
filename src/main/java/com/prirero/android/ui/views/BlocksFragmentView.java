package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * View of the blocks screen: one view per block, top to bottom, in R.id.blocks_container. Each
 * block is made by its creator (kept in the fragment's blockCreators, which the send_data action
 * reads), set up and themed once its data is there, and reloaded on its own triggers. A block whose
 * kind cannot be drawn in this build is left out.
 */
public class BlocksFragmentView extends NavFragmentView<NavDoc, BlocksNavFragment> {

    private static final String TAG = BlocksFragmentView.class.getSimpleName();

    private final BlocksViewHolder viewHolder;
    private final Set<BlockCreator> loadedCreators = new HashSet<>();
    private List<BlockInfo> blockInfos = new ArrayList<>();

    public BlocksFragmentView(BlocksNavFragment navFragment, NavDoc navDoc, ViewGroup view) {
        super(navFragment, navDoc, view);
        viewHolder = new BlocksViewHolder(view);
    }

    public void setBlockInfos(List<BlockInfo> blockInfos) {
        this.blockInfos = blockInfos == null ? new ArrayList<>() : blockInfos;
    }

    @Override
    public void setupViews() {
        setupToolBar();
        removeAllBlocksFromScreen();
        final ViewGroup container = viewHolder.blocksContainer;
        for (BlockInfo blockInfo : blockInfos) {
            final BlockCreator creator;
            try {
                creator = blockInfo.getNewBlockCreator();
                creator.createNewBlockView(container, View.generateViewId())
                        .withNavThemeDirectives(getNavThemeDirectives());
            } catch (UnsupportedOperationException | IllegalStateException e) {
                PrireRoLog.w(TAG, "Block left out: " + blockInfo, e);
                continue;
            }
            creator.loadLazyBlockData(() -> {
                loadedCreators.add(creator);
                creator.setupBlockView();
                creator.themeBlockView();
            });
            creator.adjustViewHeight();
            creator.registerReloadTriggers();
            container.addView(creator.getBlockView());
            getNavFragment().blockCreators.add(creator);
        }
        hideProgressBar();
    }

    /** Styles the screen and every block whose data is there. */
    @Override
    public void themeViews() {
        super.themeViews();
        themeToolBar();
        for (BlockCreator creator : getNavFragment().blockCreators) {
            if (loadedCreators.contains(creator)) {
                creator.reThemeBlockView();
            }
        }
    }

    /** Removes every block view and stops their reloads. */
    public void removeAllBlocksFromScreen() {
        unregisterBlocksFromChanges();
        getNavFragment().blockCreators.clear();
        loadedCreators.clear();
        viewHolder.blocksContainer.removeAllViews();
    }

    public void unregisterBlocksFromChanges() {
        for (BlockCreator creator : getNavFragment().blockCreators) {
            creator.unregisterFromChanges();
        }
    }

    public void onVisible() {
        for (BlockCreator creator : getNavFragment().blockCreators) {
            creator.onBlockVisible();
        }
    }

    public void onHide() {
        for (BlockCreator creator : getNavFragment().blockCreators) {
            creator.onBlockHidden();
        }
    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        return viewHolder;
    }

    static class BlocksViewHolder extends NavFragmentViewHolder {

        final ViewGroup blocksContainer;

        BlocksViewHolder(View containingView) {
            super(containingView);
            blocksContainer = containingView.findViewById(R.id.blocks_container);
        }
    }
}

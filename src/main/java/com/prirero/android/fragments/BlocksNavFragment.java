/*
 * Loads a list of block definitions from the nav document's source loader and hands it to a
 * BlocksFragmentView, which builds, themes and removes the blocks on screen. The first list that
 * arrives is cached in blocks, so a view recreated later is rebuilt from memory without another
 * load. Configuration changes and reload triggers fetch the list again. Pause and resume are
 * forwarded to the view, and a send_data navigation collects each block creator's input into the
 * action's parameters.
 */
package com.prirero.android.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.BlocksFragmentView;
import com.prirero.android.utils.ReloadTriggers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class BlocksNavFragment extends NavFragment<NavDoc, BlocksFragmentView> {

    protected static final String TAG = BlocksNavFragment.class.getSimpleName();
    public List<BlockCreator> blockCreators = new ArrayList<>();
    protected BlocksFragmentView blocksFragmentView;
    /**
     * First list delivered by the source loader. It is null until a load finishes or fails, and
     * onCreateView reuses it so a recreated view skips the load.
     */
    private List<BlockInfo> blocks;

    /**
     * Loads the list again and rebinds the existing view. The result does not replace blocks and
     * themeViews is not called. A load that throws IllegalStateException is only logged.
     */
    private void reloadBlockInfo() {
        try {
            getNavDoc().getSourceLoader().loadTypedSource(new TypeReference<List<BlockInfo>>() {
            }, new TypedSourceConsumer<List<BlockInfo>>() {
                @Override
                public void onTypedSourceLoaded(List<BlockInfo> blockInfos) {
                    blocksFragmentView.setBlockInfos(blockInfos);
                    blocksFragmentView.setupViews();
                }
            });
        } catch (IllegalStateException ex) {
            Timber.e(ex);
        }
    }

    /**
     * Shared by the first load and by a cached list: binds the infos, builds the block views, then
     * themes them.
     */
    private void setupView(List<BlockInfo> blocks) {
        blocksFragmentView.setBlockInfos(blocks);
        blocksFragmentView.setupViews();
        blocksFragmentView.themeViews();
    }

    @Override
    protected void addParamsToNavigationAction(@NonNull String navAction, Map<String, Object> params) {
        super.addParamsToNavigationAction(navAction, params);
        // Only send_data carries block inputs. Creators with a null or empty key are skipped, and
        // a later creator with the same key overwrites an earlier value, as it would any entry
        // super added under that key.
        if ("send_data".equals(navAction)) {
            for (BlockCreator creator : blockCreators) {
                if (!TextUtils.isEmpty(creator.getBlockInputKey())) {
                    params.put(creator.getBlockInputKey(), creator.getBlockInputValue());
                }
            }
        }
    }

    @Override
    protected ReloadTriggers getReloadTriggers() {
        return super.getReloadTriggers();
    }

    @Override
    protected void initAnalyticsTracking() {
        super.initAnalyticsTracking();
        analyticsNavEvent.setDs(getNavDoc().getDataSource());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-fetches the blocks after a configuration change through the same path as a reload
        // trigger.
        reloadBlockInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentContainer, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflateFragmentView(inflater, parentContainer, R.layout.fragment_blocks_nav);
        blocksFragmentView = new BlocksFragmentView(this, getNavDoc(), view);

        // Loads once per fragment instance: tracking starts here and ends in the callback, which
        // caches the result and then builds the view.
        if (blocks == null) {
            trackDsLoadStart();
            try {
                getNavDoc().getSourceLoader().loadTypedSource(new TypeReference<List<BlockInfo>>() {
                }, new TypedSourceConsumer<List<BlockInfo>>() {
                    @Override
                    public void onTypedSourceLoaded(List<BlockInfo> blockInfos) {
                        trackDsLoadFinished();
                        blocks = blockInfos;
                        setupView(blocks);
                    }
                });
            } catch (IllegalStateException ex) {
                // On failure an empty list is cached, so later view recreations show no blocks
                // instead of retrying the load.
                blocks = Collections.emptyList();
                Timber.e(ex);
            }
        } else {
            setupView(blocks);
        }


        return blocksFragmentView.getView();
    }

    @Override
    public void onDestroyView() {
        blocksFragmentView.removeAllBlocksFromScreen();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Block visibility follows the fragment lifecycle: onHide on pause, onVisible on resume.
        blocksFragmentView.onHide();
    }

    @Override
    protected void onReloadTriggered() {
        reloadBlockInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        blocksFragmentView.onVisible();
    }

    @Override
    protected void unregisterFromChanges() {
        super.unregisterFromChanges();
        blocksFragmentView.unregisterBlocksFromChanges();
    }

}

/*
 * Loading this class registers the EMPTY_STATE view holder built on block_empty_state;
 * EmptyStateBlockCreator draws the block, and lazily loaded data is read as NewBlockData, whose
 * actions are plain maps rather than nav events.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import java.util.List;
import java.util.Map;

/** A "block_empty_state" block, drawn by EmptyStateBlockCreator. */
public class EmptyStateBlockInfo extends NewBlockInfo<EmptyStateContent> {

    private static final long serialVersionUID = -354686058304799512L;

    static {
        BlockViews.register(BlockType.EMPTY_STATE, R.layout.block_empty_state, EmptyStateBlockCreator.EmptyStateBlockViewHolder::new);
    }

    @Override
    protected BlockCreator<EmptyStateContent, List<Map<String, Object>>, ?> getBlockCreatorInner() {
        return new EmptyStateBlockCreator();
    }

    @Override
    public TypeReference<? extends BlockData<EmptyStateContent, List<Map<String, Object>>>> getLazyDataType() {
        return new TypeReference<NewBlockData<EmptyStateContent>>() {
        };
    }
}

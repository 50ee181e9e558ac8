/*
 * Loading this class registers the LIST_ROW view holder built on block_list_row; lazily loaded
 * data is read as OldBlockData of ListRowBlockContent, with nav-event actions.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.models.NavEvent;
import java.util.List;

/** A "block_list_row" block, drawn by ListRowBlockCreator. */
public class ListRowBlockInfo extends OldBlockInfo<ListRowBlockContent> {

    private static final long serialVersionUID = -3652389647863812878L;

    static {
        // Until this runs, BlockType.LIST_ROW.createBlockViewHolder throws IllegalStateException.
        BlockViews.register(BlockType.LIST_ROW, R.layout.block_list_row, ListRowBlockCreator.ListRowBlockViewHolder::new);
    }

    @Override
    protected BlockCreator<ListRowBlockContent, List<NavEvent>, ?> getBlockCreatorInner() {
        return new ListRowBlockCreator();
    }

    @Override
    public TypeReference<? extends BlockData<ListRowBlockContent, List<NavEvent>>> getLazyDataType() {
        return new TypeReference<OldBlockData<ListRowBlockContent>>() {
        };
    }
}

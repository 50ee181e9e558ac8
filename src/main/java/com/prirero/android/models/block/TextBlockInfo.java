/*
 * Loading this class registers the TEXT view holder on block_text; TextBlockCreator draws the
 * block, and lazily loaded data is read as OldBlockData of TextContent.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.models.NavEvent;
import java.util.List;

/** A "block_text" block, drawn by TextBlockCreator. */
public class TextBlockInfo extends OldBlockInfo<TextContent> {

    private static final long serialVersionUID = 3829107929087166867L;

    static {
        // Until this runs, BlockType.TEXT.createBlockViewHolder throws IllegalStateException.
        BlockViews.register(BlockType.TEXT, R.layout.block_text, TextBlockCreator.TextBlockViewHolder::new);
    }

    @Override
    protected BlockCreator<TextContent, List<NavEvent>, ?> getBlockCreatorInner() {
        return new TextBlockCreator();
    }

    @Override
    public TypeReference<? extends BlockData<TextContent, List<NavEvent>>> getLazyDataType() {
        return new TypeReference<OldBlockData<TextContent>>() {
        };
    }
}

package com.prirero.android.models.block.common.select.data;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockData;
import com.prirero.android.models.block.NewBlockData;
import com.prirero.android.models.block.NewBlockInfo;
import com.prirero.android.models.block.TitleContent;
import java.util.List;
import java.util.Map;

/**
 * A "block_common_edit_select" block. Its creator is not in this build: asking for it throws, and the blocks screens
 * leave such a block out.
 */
public class SelectBlockInfo extends NewBlockInfo<TitleContent> {

    private static final long serialVersionUID = 4434836324952951861L;

    @Override
    protected BlockCreator<TitleContent, List<Map<String, Object>>, ?> getBlockCreatorInner() {
        throw new UnsupportedOperationException("No block creator for block_common_edit_select in this build");
    }

    @Override
    public TypeReference<? extends BlockData<TitleContent, List<Map<String, Object>>>> getLazyDataType() {
        return new TypeReference<NewBlockData<TitleContent>>() {
        };
    }
}

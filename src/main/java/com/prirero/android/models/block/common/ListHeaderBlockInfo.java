package com.prirero.android.models.block.common;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockData;
import com.prirero.android.models.block.OldBlockData;
import com.prirero.android.models.block.OldBlockInfo;
import java.util.List;

/**
 * A "block_list_header" block. Its creator is not in this build: asking for it throws, and the blocks screens
 * leave such a block out.
 */
public class ListHeaderBlockInfo extends OldBlockInfo<ListHeaderContent> {

    private static final long serialVersionUID = 976393793432008491L;

    @Override
    protected BlockCreator<ListHeaderContent, List<NavEvent>, ?> getBlockCreatorInner() {
        throw new UnsupportedOperationException("No block creator for block_list_header in this build");
    }

    @Override
    public TypeReference<? extends BlockData<ListHeaderContent, List<NavEvent>>> getLazyDataType() {
        return new TypeReference<OldBlockData<ListHeaderContent>>() {
        };
    }
}

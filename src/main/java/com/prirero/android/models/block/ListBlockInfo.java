package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.NavEvent;
import java.util.List;

/**
 * A "block_list" block. Its creator is not in this build: asking for it throws, and the blocks screens
 * leave such a block out.
 */
public class ListBlockInfo extends OldBlockInfo<ListContent> {

    private static final long serialVersionUID = 2023718931934935299L;

    @Override
    protected BlockCreator<ListContent, List<NavEvent>, ?> getBlockCreatorInner() {
        throw new UnsupportedOperationException("No block creator for block_list in this build");
    }

    @Override
    public TypeReference<? extends BlockData<ListContent, List<NavEvent>>> getLazyDataType() {
        return new TypeReference<OldBlockData<ListContent>>() {
        };
    }
}

package com.prirero.android.models.block.common;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockData;
import com.prirero.android.models.block.OldBlockData;
import com.prirero.android.models.block.OldBlockInfo;
import java.util.List;

/**
 * A "block_toggle" block. Its creator is not in this build: asking for it throws, and the blocks screens
 * leave such a block out.
 */
public class ToggleBlockInfo extends OldBlockInfo<ToggleContent> {

    private static final long serialVersionUID = 3444005772282925924L;

    @Override
    protected BlockCreator<ToggleContent, List<NavEvent>, ?> getBlockCreatorInner() {
        throw new UnsupportedOperationException("No block creator for block_toggle in this build");
    }

    @Override
    public TypeReference<? extends BlockData<ToggleContent, List<NavEvent>>> getLazyDataType() {
        return new TypeReference<OldBlockData<ToggleContent>>() {
        };
    }
}

package com.prirero.android.models.block.common;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockData;
import com.prirero.android.models.block.OldBlockData;
import com.prirero.android.models.block.OldBlockInfo;
import java.util.List;

/**
 * A "block_common_edit_text" block. Its creator is not in this build: asking for it throws, and the blocks screens
 * leave such a block out.
 */
public class HintEditTextBlockInfo extends OldBlockInfo<HintEditTextContent> {

    private static final long serialVersionUID = -2154792916701864747L;

    @Override
    protected BlockCreator<HintEditTextContent, List<NavEvent>, ?> getBlockCreatorInner() {
        throw new UnsupportedOperationException("No block creator for block_common_edit_text in this build");
    }

    @Override
    public TypeReference<? extends BlockData<HintEditTextContent, List<NavEvent>>> getLazyDataType() {
        return new TypeReference<OldBlockData<HintEditTextContent>>() {
        };
    }
}

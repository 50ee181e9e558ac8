package com.prirero.android.models.block.common;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockData;
import com.prirero.android.models.block.OldBlockData;
import com.prirero.android.models.block.OldBlockInfo;
import com.prirero.android.models.block.TitleContent;
import java.util.List;

/**
 * A "block_separator" block. Its creator is not in this build: asking for it throws, and the blocks screens
 * leave such a block out.
 */
public class SeparatorBlockInfo extends OldBlockInfo<TitleContent> {

    private static final long serialVersionUID = 2142804138200739797L;

    @Override
    protected BlockCreator<TitleContent, List<NavEvent>, ?> getBlockCreatorInner() {
        throw new UnsupportedOperationException("No block creator for block_separator in this build");
    }

    @Override
    public TypeReference<? extends BlockData<TitleContent, List<NavEvent>>> getLazyDataType() {
        return new TypeReference<OldBlockData<TitleContent>>() {
        };
    }
}

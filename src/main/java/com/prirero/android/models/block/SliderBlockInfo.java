package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.NavEvent;
import java.util.List;

/**
 * A "block_slider" block. Its creator is not in this build: asking for it throws, and the blocks screens
 * leave such a block out.
 */
public class SliderBlockInfo extends OldBlockInfo<TitleContent> {

    private static final long serialVersionUID = 2662603149332003456L;

    @Override
    protected BlockCreator<TitleContent, List<NavEvent>, ?> getBlockCreatorInner() {
        throw new UnsupportedOperationException("No block creator for block_slider in this build");
    }

    @Override
    public TypeReference<? extends BlockData<TitleContent, List<NavEvent>>> getLazyDataType() {
        return new TypeReference<OldBlockData<TitleContent>>() {
        };
    }
}

package com.prirero.android.models.block.common;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockData;
import com.prirero.android.models.block.OldBlockData;
import com.prirero.android.models.block.OldBlockInfo;
import java.util.List;

/**
 * A "block_common_attach_image_preview" block. Its creator is not in this build: asking for it throws, and the blocks screens
 * leave such a block out.
 */
public class AttachmentBlockInfo extends OldBlockInfo<AttachmentContent> {

    private static final long serialVersionUID = 949964900899233196L;

    @Override
    protected BlockCreator<AttachmentContent, List<NavEvent>, ?> getBlockCreatorInner() {
        throw new UnsupportedOperationException("No block creator for block_common_attach_image_preview in this build");
    }

    @Override
    public TypeReference<? extends BlockData<AttachmentContent, List<NavEvent>>> getLazyDataType() {
        return new TypeReference<OldBlockData<AttachmentContent>>() {
        };
    }
}

/*
 * Loading this class registers the BANNER_IMAGE view holder, reusing the image layout and holder;
 * lazily loaded data is read as OldBlockData with nav-event actions.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.models.NavEvent;
import java.util.List;

/** A "block_banner" block, drawn by ImageBlockCreator. */
public class BannerBlockInfo extends OldBlockInfo<ImageContent> {

    private static final long serialVersionUID = -1666779258584164616L;

    static {
        // Static initializers run once, at class initialization; before then
        // BlockType.BANNER_IMAGE.createBlockViewHolder throws IllegalStateException.
        BlockViews.register(BlockType.BANNER_IMAGE, R.layout.block_image, ImageBlockCreator.ImageBlockViewHolder::new);
    }

    @Override
    protected BlockCreator<ImageContent, List<NavEvent>, ?> getBlockCreatorInner() {
        return new ImageBlockCreator();
    }

    @Override
    public TypeReference<? extends BlockData<ImageContent, List<NavEvent>>> getLazyDataType() {
        return new TypeReference<OldBlockData<ImageContent>>() {
        };
    }
}

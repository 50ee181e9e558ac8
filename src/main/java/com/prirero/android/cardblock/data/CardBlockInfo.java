/*
 * Ties the card block kind to its view and its data. Once this class is initialised,
 * BlockType.CARD has a factory that inflates the block_card layout into a CardBlockViewHolder.
 * Each block gets a new CardBlockCreator to draw it. Its lazily loaded data is read as
 * NewBlockData of CardContent.
 */
package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockData;
import com.prirero.android.models.block.BlockType;
import com.prirero.android.models.block.BlockViews;
import com.prirero.android.models.block.NewBlockData;
import com.prirero.android.models.block.NewBlockInfo;
import java.util.List;
import java.util.Map;

/**
 * A "block_card" block: a card of elements (dividers, images, media texts, carousels of further
 * cards), drawn by CardBlockCreator.
 */
public class CardBlockInfo extends NewBlockInfo<CardContent> {

    private static final long serialVersionUID = 3528582398624628161L;

    static {
        // The registration runs in a static initialiser, so it takes effect only once this class
        // has been initialised.
        BlockType.registerViewHolderFactory(BlockType.CARD, (parent, elevated) ->
                new CardBlockCreator.CardBlockViewHolder(BlockViews.inflate(parent, elevated, R.layout.block_card)));
    }

    @Override
    protected BlockCreator<CardContent, List<Map<String, Object>>, ?> getBlockCreatorInner() {
        return new CardBlockCreator();
    }

    @Override
    public TypeReference<? extends BlockData<CardContent, List<Map<String, Object>>>> getLazyDataType() {
        // The empty anonymous subclass keeps the full generic type at runtime, so Jackson can
        // build CardContent and its elements rather than plain maps.
        return new TypeReference<NewBlockData<CardContent>>() {
        };
    }
}

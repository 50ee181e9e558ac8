package com.prirero.android.models.block;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.prirero.android.R;

/**
 * Inflates block views: the content layout of a kind, wrapped in a card (R.layout.block_elevated)
 * when the block is elevated. The card or the content is the block's view.
 */
public final class BlockViews {

    private BlockViews() {
    }

    public static ViewGroup inflate(ViewGroup parent, boolean elevated, @LayoutRes int contentLayout) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (!elevated) {
            return (ViewGroup) inflater.inflate(contentLayout, parent, false);
        }
        final ViewGroup card = (ViewGroup) inflater.inflate(R.layout.block_elevated, parent, false);
        inflater.inflate(contentLayout, card, true);
        return card;
    }

    /** Registers the view holder of a kind, made from its content layout. */
    static void register(BlockType type, @LayoutRes int contentLayout, HolderMaker maker) {
        BlockType.registerViewHolderFactory(type, (parent, elevated) -> maker.make(inflate(parent, elevated, contentLayout)));
    }

    interface HolderMaker {
        BlockCreator.BlockViewHolder make(ViewGroup root);
    }
}

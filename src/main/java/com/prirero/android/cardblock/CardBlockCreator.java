package com.prirero.android.cardblock;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirero.android.R;
import com.prirero.android.cardblock.data.CardContent;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;
import com.prirero.android.utils.PrireRoLog;

/**
 * Draws a card block: its title (hidden when empty) over its elements, each set up from its
 * configuration and stacked in order. An element that cannot be set up is left out.
 */
public class CardBlockCreator extends NewBlockCreator<CardContent, CardBlockCreator.CardBlockViewHolder> {

    private static final String TAG = CardBlockCreator.class.getSimpleName();

    private boolean setUp;

    @Override
    public CardBlockCreator setupBlockView() {
        super.setupBlockView();
        if (viewHolder.titleView != null) {
            viewHolder.titleView.setVisibility(TextUtils.isEmpty(viewHolder.titleView.getText()) ? View.GONE : View.VISIBLE);
        }
        viewHolder.elementsLayout.removeAllViews();
        for (CardElementImpl<?> element : getBlockContent().getElements()) {
            try {
                element.setupView();
                viewHolder.elementsLayout.addView(element.getView());
            } catch (RuntimeException e) {
                PrireRoLog.w(TAG, "Card element left out: " + element.getElementType(), e);
            }
        }
        setUp = true;
        return this;
    }

    /** True once the card's elements have been set up. */
    public boolean isSetUp() {
        return setUp;
    }

    public static class CardBlockViewHolder extends BlockCreator.BlockViewHolder {

        final LinearLayout elementsLayout;

        public CardBlockViewHolder(ViewGroup root) {
            super(root);
            elementsLayout = root.findViewById(R.id.card_elements);
        }
    }
}

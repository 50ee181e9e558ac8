package com.prirero.android.cardblock.elements.carousel;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.utils.ScreenUtils;

import java.util.List;

/**
 * The pages of a carousel element: one card block each. A card's content is loaded and set up the
 * first time its page is made; each page takes the configured part of the pager's width.
 */
public class CarouselElementPagerAdapter extends PagerAdapter {

    private final List<CardBlockCreator> blockCreators;
    private double cardWeight = 1.0;
    private int cardHeight;

    public CarouselElementPagerAdapter(List<CardBlockCreator> blockCreators) {
        this.blockCreators = blockCreators;
    }

    /** Part of the pager's width a page takes; values outside (0, 1] mean the whole width. */
    public void setCardWeight(double cardWeight) {
        this.cardWeight = cardWeight > 0 && cardWeight <= 1 ? cardWeight : 1.0;
    }

    /** Height of the pages in dp; 0 for as high as their content. */
    public void setCardHeight(int cardHeight) {
        this.cardHeight = cardHeight;
    }

    @Override
    public int getCount() {
        return blockCreators.size();
    }

    @Override
    public float getPageWidth(int position) {
        return (float) cardWeight;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final CardBlockCreator creator = blockCreators.get(position);
        final View page = creator.getBlockView();
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        if (!creator.isSetUp()) {
            creator.loadLazyBlockData(() -> {
                creator.setupBlockView();
                creator.themeBlockView();
            });
        }
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                cardHeight > 0 ? ScreenUtils.pxFromDp(container.getContext(), cardHeight) : ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(page, params);
        return creator;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(((CardBlockCreator) object).getBlockView());
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((CardBlockCreator) object).getBlockView() == view;
    }
}

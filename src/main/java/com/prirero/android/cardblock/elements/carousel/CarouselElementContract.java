package com.prirero.android.cardblock.elements.carousel;

import androidx.annotation.NonNull;

import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

import java.util.List;

/** The carousel element: a title and a detail label over a pager of card blocks. */
public interface CarouselElementContract {

    interface CarouselElementView {
        void enableTitle();

        void disableTitle();

        void setTitle(@NonNull String title);

        void setTitleColor(int titleFontColor);

        void setTitleFontSize(int titleFontSize);

        void setTitleFontStyle(@NonNull TextElementStyleType titleFontStyle);

        void enableDetail();

        void disableDetail();

        void setDetailLabel(@NonNull String detailLabel);

        void setDetailLabelColor(int detailLabelFontColor);

        void setDetailLabelFontSize(int detailLabelFontSize);

        void setDetailLabelFontStyle(@NonNull TextElementStyleType detailLabelFontStyle);

        void enableDetailAction();

        void disableDetailAction();

        void setDetailAction(@NonNull CarouselDetailAction detailAction);

        void enablePagerContainer();

        void disablePagerContainer();

        /** The cards of the pager. */
        void setChildren(@NonNull List<CardBlockInfo> cardBlockInfos);

        /** Height of the pages in dp; 0 for as high as their content. */
        void setChildHeight(int childHeight);

        /** Part of the pager's width one page takes (0 to 1]. */
        void setChildWeight(double childWeight);

        void setMargin(@NonNull CardElementMargin cardElementMargin);

        void setBackgroundColor(int backgroundColor);
    }

    interface CarouselElementPresenter {
        void setup(@NonNull CarouselElementConfig carouselElementConfig);
    }

    /** The app script a tap on the detail label runs: its path and its params as JSON. */
    interface CarouselDetailAction {
        String getActionPath();

        String getActionParams();
    }
}

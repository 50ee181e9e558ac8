/*
 * Declares what a media-text card element's view must offer so a presenter can drive it. There are
 * four parts, which are the image, the title, the subtitle and the side title, and each one is
 * switched on or off before its content and styling are set. The side title's tap action is
 * switched the same way. Margin and background apply to the whole element. Tapping the side title
 * hands the view an action object carrying a path and its parameters.
 */
package com.prirero.android.cardblock.elements.mediatext;

import androidx.annotation.NonNull;

import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementPosition;
import com.prirero.android.cardblock.elements.CardElementShape;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

/** The media-text element: an image beside a title and subtitle, with an optional side title. */
public interface MediaTextElementContract {

    /**
     * The presenter in this package calls enable or disable for each part before its setters. For
     * a disabled title, subtitle or side title it calls no further setters, so the view keeps
     * whatever it showed before. The image differs: its size, corner radius, shape and position
     * are set even while it is disabled.
     */
    interface MediaTextView {
        void enableImage();

        void disableImage();

        void setImageSrc(@NonNull String src);

        /** Sizes in dp. */
        void setImageWidth(int width);

        /**
         * Also in dp, like the width; the presenter sends 48 when no positive height is
         * configured.
         */
        void setImageHeight(int height);

        /**
         * The presenter sends 0 when no positive radius is configured.
         */
        void setImageCornerRadius(int cornerRadius);

        void setImageShape(@NonNull CardElementShape shape);

        void setImagePosition(@NonNull CardElementPosition position);

        void enableTitle();

        void disableTitle();

        void setTitle(@NonNull String title);

        /**
         * A packed color int, as Color.parseColor or the theme helper returns it.
         */
        void setTitleColor(int titleTextColor);

        void setTitleFontSize(int titleFontSize);

        void setTitleFontStyle(@NonNull TextElementStyleType style);

        /**
         * The presenter sends 0 when no positive limit is configured; it names that value
         * MAX_LINES_UNLIMITED.
         */
        void setTitleMaxNumOfLines(int titleMaxNumOfLines);

        void enableSubtitle();

        void disableSubtitle();

        void setSubTitle(@NonNull String subTitle);

        void setSubTitleColor(int subTitleTextColor);

        void setSubTitleFontSize(int subTitleFontSize);

        void setSubTitleFontStyle(@NonNull TextElementStyleType style);

        void setSubTitleMaxNumOfLines(int subTitleMaxNumOfLines);

        void enableSideTitle();

        void disableSideTitle();

        void setSideTitle(@NonNull String sideTitle);

        void setSideTitleColor(int sideTitleTextColor);

        void setSideTitleFontSize(int sideTitleFontSize);

        void setSideTitleFontStyle(@NonNull TextElementStyleType style);

        void setSideTitlePosition(@NonNull CardElementPosition position);

        void enableSideTitleAction();

        void disableSideTitleAction();

        /**
         * Called only after enableSideTitleAction, and only for an action whose path is non-empty;
         * the params are not checked.
         */
        void setSideTitleAction(@NonNull MediaTextSideTitleAction action);

        void setMargin(@NonNull CardElementMargin margin);

        void setBackgroundColor(int backgroundColor);
    }

    /** The app script a tap on the side title runs: its path and its params as JSON. */
    interface MediaTextSideTitleAction {
        String getActionPath();

        String getActionParams();
    }
}

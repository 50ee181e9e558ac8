/*
 * Splits the image element into a view of plain setters and a presenter that receives the whole
 * ImageElementConfig. The presenter decides from the configuration which parts to enable and which
 * values to push, and the view only applies them. The image, the overlay title and the overlay
 * subtitle each have their own enable and disable pair.
 */
package com.prirero.android.cardblock.elements.image;

import androidx.annotation.NonNull;

import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

/** The image element: an image with an optional strip of title and subtitle laid over it. */
public interface ImageElementContract {

    interface ImageElementView {
        /**
         * Image, overlay title and overlay subtitle are switched on and off separately from the
         * setters that fill them.
         */
        void enableImage();

        void disableImage();

        /**
         * Takes the image source as text, such as the configuration's "url".
         */
        void setImageSrc(@NonNull String imageSrc);

        /** Sizes in dp. */
        void setImageHeight(int height);

        void setImageWidth(int width);

        void setImageMaxWidth(int maxWidth);

        void setImageCornerRadius(int cornerRadius);

        void setMargin(@NonNull CardElementMargin cardElementMargin);

        void setBackgroundColor(int backgroundColor);

        void enableOverlayTitle();

        void disableOverlayTitle();

        void setOverlayTitle(@NonNull String title);

        void setOverlayTitleFontColor(int color);

        /** In sp. */
        void setOverlayTitleFontSize(int size);

        void setOverlayTitleFontStyle(@NonNull TextElementStyleType fontStyleType);

        /** 0 for no limit. */
        void setOverlayTitleMaxNumOfLines(int maxNumOfLines);

        void enableOverlaySubtitle();

        void disableOverlaySubtitle();

        void setOverlaySubtitle(@NonNull String subtitle);

        void setOverlaySubtitleFontColor(int color);

        void setOverlaySubtitleFontSize(int size);

        void setOverlaySubtitleFontStyle(@NonNull TextElementStyleType fontStyleType);

        /** The strip's colour with its opacity as alpha. */
        void setOverlayColorAndOpacity(int colorAndOpacity);
    }

    interface ImageElementPresenter {
        /**
         * Receives the raw configuration; turning nulls into defaults happens there, not in the
         * view.
         */
        void setup(@NonNull ImageElementConfig imageElementConfig);
    }
}

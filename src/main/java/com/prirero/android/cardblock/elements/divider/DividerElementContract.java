package com.prirero.android.cardblock.elements.divider;

import androidx.annotation.NonNull;

import com.prirero.android.cardblock.elements.CardElementMargin;

/** The divider element: a horizontal line of a colour and thickness, with margins. */
public interface DividerElementContract {

    interface DividerElementView {
        void setBackgroundColor(int backgroundColor);

        /** In dp. */
        void setThickness(int thickness);

        void setMargin(@NonNull CardElementMargin cardElementMargin);
    }

    interface DividerPresenter {
        /** Passes the configuration, defaults filled in, to the view. */
        void setup(@NonNull DividerElementConfig dividerElementConfig);
    }
}

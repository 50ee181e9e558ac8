/*
 * Splits the rebranding activation-code dialog into a View, which only shows or hides its title,
 * subtitle, input, progress bar and buttons, and a UserActionListener that acts on what the user
 * enters or cancels.
 */
package com.prirero.android.branding.set;

import androidx.annotation.NonNull;

/**
 * The dialog where a rebranding activation code is entered.
 */
public interface SetBrandingContract {

    interface View {
        void closeView();

        void disableButtons();

        void enableButtons();

        void hideInputText();

        void showInputText();

        void hideProgressBar();

        void showProgressBar();

        void registerBrandingViewListener(@NonNull BrandingViewListener brandingViewListener);

        void setSubtitle(String subtitle);

        void setTitle(String title);

        void showToastMessage(@NonNull String message);

        /**
         * Told once the code is accepted.
         */
        interface BrandingViewListener {
            void onConfirmed();
        }
    }

    interface UserActionListener {
        void cancelOperation();

        /**
         * Takes the same listener type the view registers, so acceptance of the code can be
         * reported back through it.
         */
        void setBranding(@NonNull String branding, @NonNull View.BrandingViewListener brandingViewListener);

        void setup();
    }
}

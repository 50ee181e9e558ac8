package com.prirero.android.pdf.loading;

import androidx.annotation.NonNull;

/**
 * The loading screen of a PDF (View) and what it asks of its presenter (UserActionsListener).
 */
public interface LoadPdfContract {

    interface View {
        /** Removes the screen, then calls the callback. */
        void dismiss(@NonNull ViewDismissedCallback viewDismissedCallback);

        void hideCancel();

        void hideProgressBar();

        void showCancel();

        void showProgressBar();

        void showToastMessage(@NonNull String message);
    }

    interface UserActionsListener {
        void cancelPdfLoading();

        void loadPdf();
    }

    interface ViewDismissedCallback {
        void onDismissed();
    }
}

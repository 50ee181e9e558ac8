package com.prirero.android.lock.app.show;

import com.prirero.android.PrireRoActivity;

/**
 * The app-lock screen and what it asks of its presenter.
 */
public interface ShowLockContract {

    interface View {
        void clearError();

        /**
         * Closes the screen; the callback runs once it is gone.
         */
        void dismiss(ViewDismissedCallback callback);

        void showError(String message);

        void showToastMessage(String message);

        void showAlertText(String text);

        void disableRecoverPassword();

        void hidePasswordField();

        void disableTouchListener();

        /**
         * After the recovery mail: only the way out of the app stays.
         */
        void setToolbarMenuResetMode();

        void disableFingerprintAuth();

        /**
         * Whether the fingerprint is asked for as soon as the screen resumes.
         */
        void showFingerprintDialogOnResume(boolean show);

        void showFingerprintText(String text);

        void showForgotPasswordText(String text);

        void showPasswordHint(String text);

        void showEditCodeText(String text);

        interface ViewDismissedCallback {
            void onDismissed(PrireRoActivity activity);
        }
    }

    interface UserActionListener {
        void authenticateWithPassword(String password);

        /**
         * A dialog over the lock screen went away.
         */
        void dialogDismissed();

        void fingerprintAvailable();

        void loadUserDocument();

        void loadLockProperties();
    }
}

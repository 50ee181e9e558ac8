package com.prirero.android.lock.event.edit;

import com.prirero.android.lock.data.LockFieldType;

/**
 * The change-code form of the event lock.
 */
public interface EditLockContract {

    interface View {
        void clearErrors();

        void showError(LockFieldType field, String message);

        void showDigitKeyboard();

        /**
         * Tells the user that the app lock also guards the app.
         */
        void showAppLockAlert();

        void hide();

        void showToastMessage(String message);
    }

    interface UserActionListener {
        void savePassword(String oldPassword, String newPassword, String confirmPassword);
    }
}

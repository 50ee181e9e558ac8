package com.prirero.android.lock.event.edit;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.LockType;
import com.prirero.android.lock.event.data.LockDataRepository;

/**
 * Validates a lock-code change form and saves the new code through a LockDataRepository, reporting
 * per-field errors and a success toast to the view. The constructor immediately checks the app
 * lock state and the lock type to set up the view, so the view and repository must accept calls
 * before construction ends. Messages are looked up by key through TrHelper, which tests can
 * replace.
 */
public class EditLockPresenter implements EditLockContract.UserActionListener {

    /**
     * Keys passed to TrHelper, not text shown as-is.
     */
    private static final String PASSWORD_DIFFERENT_TEXT = "event_lock.error.password_different";

    private static final String PASSWORD_MIN_LENGTH_TEXT = "event_lock.error.password_length";

    private static final String PASSWORD_EMPTY_TEXT = "event_lock.error.password_empty";

    private static final String PASSWORD_OLD_WRONG_TEXT = "event_lock.error.old_password_wrong";

    private static final String PASSWORD_NEW_OLD_SAME_TEXT = "event_lock.error.same_old_password";

    private static final String CODE_SAVED_TEXT = "event_lock.message.code_saved";

    private LockDataRepository lockDataRepository;

    private EditLockContract.View editView;

    /**
     * Both helpers are taken from singletons when the presenter is created.
     */
    private AppLockManager appLockManager = AppLockManager.getInstance();

    private TrHelper trHelper = TrHelper.getInstance();

    /**
     * Constructor
     * @param lockDataRepository {@link LockDataRepository}
     * @param editView the view
     */
    public EditLockPresenter(@NonNull final LockDataRepository lockDataRepository,
                             @NonNull final EditLockContract.View editView) {

        this.lockDataRepository = lockDataRepository;
        this.editView = editView;

        showAppLockAlertEventually();
        setKeyboardType();
    }

    @Override
    public void savePassword(String oldPassword, String newPassword, String confirmPassword) {

        // Fails fast, before any view update, when settings or stored lock data are missing.
        if (lockDataRepository.getSettings() == null) {
            throw new RuntimeException("LockProperties cannot be NULL!");
        }
        if (lockDataRepository.getUserData() == null) {
            throw new RuntimeException("LockData cannot be NULL!");
        }

        final LockProperties properties = lockDataRepository.getSettings();
        final String currentPassword = lockDataRepository.getUserData().getLockPassword();
        final int minPasswordLength = properties.getMinLength();
        // errorMessage ends up holding the last error found, and an empty value means no check
        // failed. Every check runs, so all bad fields are marked, and the PASSWORD field can get
        // up to three showError calls in one pass.
        String errorMessage = "";
        editView.clearErrors();

        if (!currentPassword.equals(oldPassword)) {
            errorMessage = trHelper.find(PASSWORD_OLD_WRONG_TEXT);
            editView.showError(LockFieldType.OLD_PASSWORD, errorMessage);
        }

        if (newPassword.isEmpty()) {
            errorMessage = trHelper.find(PASSWORD_EMPTY_TEXT);
            editView.showError(LockFieldType.PASSWORD, errorMessage);
        }

        if (!newPassword.equals(confirmPassword)) {
            errorMessage = trHelper.find(PASSWORD_DIFFERENT_TEXT);
            editView.showError(LockFieldType.CONFIRM_PASSWORD, errorMessage);
        }

        // For example, with a minimum length of 4, a new code "123" fails here, and the message is
        // formatted with 4.
        if (newPassword.length() < minPasswordLength) {
            errorMessage = trHelper.findAndFormat(PASSWORD_MIN_LENGTH_TEXT, minPasswordLength);
            editView.showError(LockFieldType.PASSWORD, errorMessage);
        }

        // For example, old "1234" and new "1234" pass the old-code check when the stored code is
        // "1234", but are rejected here.
        if (newPassword.equals(oldPassword)) {
            errorMessage = trHelper.find(PASSWORD_NEW_OLD_SAME_TEXT);
            editView.showError(LockFieldType.PASSWORD, errorMessage);
        }

        // The code is saved only when no check above produced a message.
        if (errorMessage.isEmpty()) {
            //If there are no errors, save data
            final LockData lockData = new LockData(newPassword);
            // The view is hidden and the toast is shown only after the repository confirms the
            // save.
            lockDataRepository.saveUserData(lockData, new LockDataRepository.SaveLockDataCallback() {
                @Override
                public void onLockDataSaved() {
                    editView.hide();
                    editView.showToastMessage(trHelper.find(CODE_SAVED_TEXT));
                }
            });

        }
    }

    @VisibleForTesting
    public void setKeyboardType() {
        // The digit keyboard is shown only for the PIN lock type; other types and missing settings
        // leave the keyboard unchanged.
        final LockProperties lockProperties = lockDataRepository.getSettings();
        if (lockProperties != null) {
            if (LockType.fromString(lockProperties.getLockType()).equals(LockType.PIN)) {
                editView.showDigitKeyboard();
            }
        }
    }

    @VisibleForTesting
    public void showAppLockAlertEventually() {
        // Warns the user when the app-level lock is also enabled.
        final boolean isAppLockEnabled = appLockManager.isLockEnabled();

        if (isAppLockEnabled) {
            editView.showAppLockAlert();
        }
    }

    @VisibleForTesting
    public void setTrHelper(TrHelper trHelper) {
        this.trHelper = trHelper;
    }

}

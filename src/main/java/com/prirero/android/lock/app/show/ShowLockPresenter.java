/*
 * Drives the app lock screen: it loads the lock settings and the user's document, checks a typed
 * password against the stored lock data, and keeps a persisted count of failed attempts. When the
 * count runs out, it sends one reset token by encrypted mail to every account and switches the
 * view into recovery mode. loadLockProperties must have delivered lockProperties before any
 * password or fingerprint call, because the attempt fallback and the fingerprint check both read
 * it. loadUserDocument stores meDoc and then re-runs the no-attempts check, so a lock that already
 * ran out reopens in recovery mode. All results reach the UI through ShowLockContract.View.
 */
package com.prirero.android.lock.app.show;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.data.DocumentRepository;
import com.prirero.android.lock.app.data.MailMessage;
import com.prirero.android.lock.app.data.ResetAppCodeInfo;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.app.managers.MailRequest;
import com.prirero.android.lock.app.managers.MailRequestManager;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.models.MeDoc;

import java.io.IOException;
import java.util.Map;

public class ShowLockPresenter implements ShowLockContract.UserActionListener {

    /**
     * Passed to sendEncrypt with every recovery mail; the same value is used for all recipients.
     */
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCGBJFPfmzQaW+aTk+cGz875Z3i\n" +
                    "KwepYPLZn2Ti10dZY1OyWD64918M2ccIwcCWM5JKWctPlP807PgYRB8wy3+uxDjL\n" +
                    "tdSAmQ04+8LgfGAvuoDDKdDNTNV2Og+Bkm7jk7sUqaSRHrBdqgCi7cf5vs55oVGT\n" +
                    "tQdLS8mOFpBklapDVwIDAQAB";

    // - - - TR KEYS - - - - - - -
    private static final String PASSWORD_WRONG_TEXT = "app_lock.error.password_wrong";
    private static final String FORCED_RECOVERY_SENT_TEXT = "app_lock.error.forced_recovery_sent";
    /**
     * Formatted with the number of accounts beyond the first one named in the recovery message.
     */
    private static final String OTHERS_ACCOUNTS_TEXT = "app_lock.error.others_accounts";
    private static final String HINT_RECOVER_TEXT = "app_lock.error.hint_recover";
    private static final String EMAIL_SENT_MESSAGE = "app_lock.forgot_password.email_sent";
    private static final String GENERAL_ERROR_TEXT = "app_lock.forgot_password.general_error";
    private static final String CHANGE_CODE_TEXT = "app_lock.label.change_password";
    private static final String FORGOTTEN_PASSWORD_TEXT = "app_lock.label.forgotten_password";
    private static final String FINGERPRINT_TEXT = "app_lock.label.fingerprint";
    private static final String PASSWORD_TEXT = "app_lock.label.enter_master_password";

    private AppLockDataRepository lockDataRepository;
    private DocumentRepository documentRepository;
    private TrHelper trHelper = TrHelper.getInstance();
    private ShowLockContract.View showLockView;
    private LockProperties lockProperties;
    /**
     * Wrong passwords still allowed. loadLeftAttempts copies it from ResetAppDataManager, and it
     * is written back after each decrement, so it is only current after a load.
     */
    private int leftNumOfAttempts;
    /**
     * Set only in loadUserDocument's callback and read by disableForgottenPasswordIfNecessary; the
     * recovery path uses the document passed to its own callback instead.
     */
    private MeDoc meDoc;

    private ResetAppDataManager resetAppDataManager = ResetAppDataManager.getInstance();
    private MailRequestManager mailRequestManager = MailRequestManager.getInstance();
    private AppLockManager appLockManager = AppLockManager.getInstance();
    /**
     * Generated and saved when recovery starts; its single token goes into the mail for every
     * account.
     */
    private ResetAppCodeInfo resetAppCodeInfo;


    public ShowLockPresenter(@NonNull AppLockDataRepository lockDataRepository,
                             @NonNull DocumentRepository documentRepository,
                             @NonNull ShowLockContract.View showLockView) {
        this.lockDataRepository = lockDataRepository;
        this.documentRepository = documentRepository;
        this.showLockView = showLockView;
    }

    @Override
    public void authenticateWithPassword(String password) {
        if (password.isEmpty()) {  // Ignore empty passwords.
            return;
        }
        LockData data = lockDataRepository.getUserData();
        // Reload the persisted count before comparing, since wrongAuthentication decrements this
        // field; with no stored lock data nothing further happens.
        loadLeftAttempts();
        if (data != null) {
            if (data.getLockPassword().equals(password)) {
                correctAuthentication();
            } else {
                wrongAuthentication();
            }
        }
    }

    private void correctAuthentication() {
        // Clearing the flag means the next fingerprintAvailable passes false to
        // showFingerprintDialogOnResume after a password unlock.
        setDontUseFingerprintInLockData();
        resetAppDataManager.resetLeftAttempts();
        showLockView.clearError();
        // The callback receives the activity from the view and reports the dismissal to
        // AppLockManager.
        showLockView.dismiss(activity -> appLockManager.onLockDismissed(activity));
    }

    private void wrongAuthentication() {
        // Example: with 3 left, a wrong password stores 2 and shows the error formatted with 2;
        // the third wrong password reaches 0 and starts recovery instead of showing an error.
        leftNumOfAttempts--;
        resetAppDataManager.saveNumOfLeftAttempts(leftNumOfAttempts);

        if (leftNumOfAttempts <= 0) {
            sendRecoverEmailAndUpdateUi();
        } else {
            String errorMessage = trHelper.findBundledAndFormat(PASSWORD_WRONG_TEXT, leftNumOfAttempts);
            showLockView.showError(errorMessage);
        }
    }

    @VisibleForTesting
    public void sendRecoverEmailAndUpdateUiIfNoAttemptsLeft() {
        loadLeftAttempts();
        // Fires only on exactly 0, unlike the <= 0 check in wrongAuthentication; it runs after the
        // document loads and after a dialog closes, so a run-out lock stays in recovery mode.
        if (leftNumOfAttempts == 0) {
            sendRecoverEmailAndUpdateUi();
        }
    }

    private void sendRecoverEmailAndUpdateUi() {
        // The lambda parameter shadows the meDoc field, so this path does not depend on
        // loadUserDocument having stored it.
        documentRepository.getMeDocument(meDoc -> {
            Map<String, MeDoc.AccountType> accounts = meDoc.getAccounts();

            // With no accounts, no token is generated, nothing is sent and the UI stays unchanged.
            if (!accounts.isEmpty()) {
                resetAppCodeInfo = resetAppDataManager.generateAndSaveToken();

                String firstEmail = "";
                MailMessage mailMessage;

                // Send the code for all the accounts
                for (String email : accounts.keySet()) {
                    mailMessage = new MailMessage(resetAppCodeInfo.getResetToken(), email);
                    // firstEmail keeps the first key the map's iteration yields; that address is
                    // the one named on screen.
                    if (firstEmail.isEmpty()) {
                        firstEmail = email;
                    }

                    // Each send reports its own toast, so three accounts can produce three toasts.
                    sendEmail(email, mailMessage);
                }

                // The UI switches whatever the individual sends report, since the listeners only
                // show toasts.
                setForcedRecoveryUi(firstEmail, accounts.size());
            }
        });
    }

    private void sendEmail(String email, MailMessage mail) {
        mailRequestManager.sendEncrypt(email, mail, PUBLIC_KEY, new MailRequest.MailListener() {
            @Override
            public void onDeliveredError(IOException e) {
                // A delivery error only shows a toast; the recovery UI stays as it is.
                showLockView.showToastMessage(trHelper.findBundled(GENERAL_ERROR_TEXT));
            }

            @Override
            public void onDeliveredSuccess() {
                showLockView.showToastMessage(trHelper.findBundled(EMAIL_SENT_MESSAGE));
            }
        });
    }

    private void disableForgottenPasswordIfNecessary() {
        // Reads the field, so this must run only after loadUserDocument has stored meDoc.
        if (meDoc.getAccounts().isEmpty()) {
            showLockView.disableRecoverPassword();
        }
    }

    private void loadLeftAttempts() {
        // -1 means isn't found the preference
        if (resetAppDataManager.getNumOfLeftAttempts() == -1) {
            // No stored count yet, so start from the configured maximum; this needs lockProperties
            // to be loaded.
            leftNumOfAttempts = lockProperties.getMaxFailedAttempts();
        } else {
            leftNumOfAttempts = resetAppDataManager.getNumOfLeftAttempts();
        }
    }

    private String getRecoveryMessage(String firstEmail, int size) {
        String messageToShow;
        // Get the right message taking into account the number of accounts.
        if (size > 1) {
            // Example with 3 accounts: the sent text, a space, the first address, a space, then
            // the others text formatted with 2. With one account the last part is dropped.
            messageToShow = trHelper.findBundled(FORCED_RECOVERY_SENT_TEXT) + " "
                    + firstEmail + " "
                    + trHelper.findBundledAndFormat(OTHERS_ACCOUNTS_TEXT, size - 1);
        } else {
            messageToShow = trHelper.findBundled(FORCED_RECOVERY_SENT_TEXT) + " " + firstEmail;
        }
        // The hint always follows after a blank line, whatever the account count.
        messageToShow += "\n\n" + trHelper.findBundled(HINT_RECOVER_TEXT);
        return messageToShow;
    }

    private void setForcedRecoveryUi(String firstEmail, int size) {
        showLockView.hidePasswordField();
        showLockView.disableTouchListener();
        showLockView.showAlertText(getRecoveryMessage(firstEmail, size));
        showLockView.setToolbarMenuResetMode();
    }

    @Override
    public void dialogDismissed() {
        showLockView.clearError();
        sendRecoverEmailAndUpdateUiIfNoAttemptsLeft();
    }

    @Override
    public void fingerprintAvailable() {
        // Fingerprint is turned off when the settings forbid it or no lock data exists; otherwise
        // the stored useFingerprint flag decides whether the dialog opens on resume.
        if (!lockProperties.isFingerprintAllowed() || lockDataRepository.getUserData() == null) {
            showLockView.disableFingerprintAuth();
            return;
        }
        showLockView.showFingerprintDialogOnResume(lockDataRepository.getUserData().useFingerprint());
    }

    @Override
    public void loadUserDocument() {
        // Both steps run inside the callback because they need the delivered document or the
        // stored attempt count.
        documentRepository.getMeDocument(meDoc -> {
            this.meDoc = meDoc;
            disableForgottenPasswordIfNecessary();
            sendRecoverEmailAndUpdateUiIfNoAttemptsLeft();
        });
    }

    private void setDontUseFingerprintInLockData() {
        LockData lockData = lockDataRepository.getUserData();
        if (lockData != null) {
            lockData.setUseFingerprint(false);
            // The save's completion callback does nothing, so the unlock flow does not wait for
            // the save.
            lockDataRepository.saveUserData(lockData, () -> {
                // do nothing
            });
        }
    }

    @Override
    public void loadLockProperties() {
        // Labels are set only after the settings arrive, and lockProperties stays null until then.
        lockDataRepository.getSettings(properties -> {
            lockProperties = properties;
            showLockView.showFingerprintText(trHelper.findBundled(FINGERPRINT_TEXT));
            showLockView.showForgotPasswordText(trHelper.findBundled(FORGOTTEN_PASSWORD_TEXT));
            showLockView.showPasswordHint(trHelper.findBundled(PASSWORD_TEXT));
            showLockView.showEditCodeText(trHelper.findBundled(CHANGE_CODE_TEXT));
        });
    }

    @VisibleForTesting
    public void setMailRequestManager(MailRequestManager mailRequestManager) {
        this.mailRequestManager = mailRequestManager;
    }

    @VisibleForTesting
    public void setLeftNumOfAttempts(int leftNumOfAttempts) {
        this.leftNumOfAttempts = leftNumOfAttempts;
    }

    @VisibleForTesting
    public void setResetAppDataManager(ResetAppDataManager resetAppDataManager) {
        this.resetAppDataManager = resetAppDataManager;
    }

    @VisibleForTesting
    public void setAppLockManager(AppLockManager appLockManager) {
        this.appLockManager = appLockManager;
    }

    @VisibleForTesting
    public void setLockProperties(LockProperties lockProperties) {
        this.lockProperties = lockProperties;
    }

}

/*
 * A full-screen lock dialog that cannot be cancelled. It builds its views, wires the buttons and
 * creates a ShowLockPresenter, which then sets up the screen through the View methods. Typed codes
 * go to the presenter. The change-code button first sets changeCodeRequested, which dismiss()
 * reads to ask AppLockManager for the set-lock screen, and which showError clears. Fingerprint
 * listening starts in onResume when the presenter has asked for it and stops in onPause. A match
 * marks fingerprint use in the stored lock data, resets the attempt count and dismisses. The
 * forgotten-code dialog sets the remaining attempts to zero and reports its dismissal to the
 * presenter.
 */
package com.prirero.android.lock.app.show;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.event.fingerprint.FingerprintCallback;

/**
 * The app-lock screen: a full-screen, non-cancelable dialog asking for the app code, with the
 * fingerprint, "forgotten code" and "change code" ways out.
 */
public class ShowLockFragment extends DialogFragment implements ShowLockContract.View {

    /**
     * Translation keys resolved through TrHelper.findBundled, not the shown text itself.
     */
    private static final String OK_TEXT = "general.ok";
    private static final String CANCEL_TEXT = "general.cancel";
    private static final String HINT_RECOVER_TEXT = "app_lock.error.hint_recover";

    /**
     * Created in onCreateView, so it is null before the view exists.
     */
    private ShowLockContract.UserActionListener presenter;
    /**
     * The same instance is given to the presenter and used directly when a fingerprint matches.
     */
    private AppLockDataRepository lockDataRepository;
    private TextView alertText;
    private TextView errorText;
    private EditText passwordField;
    private Button unlockButton;
    private Button fingerprintButton;
    private Button forgotButton;
    private Button editCodeButton;
    private ImageView fingerprintIcon;
    private TextView fingerprintStatus;
    private FingerprintCallback fingerprintCallback;
    /**
     * Set by the presenter through showFingerprintDialogOnResume and cleared by
     * disableFingerprintAuth; read only in onResume.
     */
    private boolean fingerprintOnResume;
    /**
     * Set by the change-code button. It is cleared by showError and at the end of dismiss, so it
     * survives only a successful check that follows the tap.
     */
    private boolean changeCodeRequested;

    public static ShowLockFragment newInstance() {
        return new ShowLockFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside touches cannot close the lock; it goes away only through dismiss.
        setCancelable(false);
        // No frame and a fullscreen theme, so the dialog covers the whole activity.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.app_lock_show, container, false);
        alertText = root.findViewById(R.id.app_lock_alert);
        errorText = root.findViewById(R.id.app_lock_error);
        passwordField = root.findViewById(R.id.app_lock_password);
        unlockButton = root.findViewById(R.id.app_lock_unlock);
        fingerprintButton = root.findViewById(R.id.app_lock_fingerprint);
        forgotButton = root.findViewById(R.id.app_lock_forgot);
        editCodeButton = root.findViewById(R.id.app_lock_edit_code);
        fingerprintIcon = root.findViewById(R.id.app_lock_fingerprint_icon);
        fingerprintStatus = root.findViewById(R.id.app_lock_fingerprint_status);

        unlockButton.setText(TrHelper.getInstance().findBundled(OK_TEXT));
        unlockButton.setOnClickListener(v -> submitPassword());
        // The keyboard's Done key acts like the unlock button. Returning true consumes that
        // action, and other actions return false and fall through to the default handling.
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitPassword();
                return true;
            }
            return false;
        });
        forgotButton.setOnClickListener(v -> showForgottenDialog());
        editCodeButton.setOnClickListener(v -> {
            // The typed code is checked first; once it is right the set-lock screen follows.
            changeCodeRequested = true;
            submitPassword();
        });
        fingerprintButton.setOnClickListener(v -> startFingerprint());

        // The repository is fetched before the presenter so both share it.
        lockDataRepository = Injection.provideLockDataRepository();
        presenter = new ShowLockPresenter(lockDataRepository, Injection.provideDocumentRepository(), this);
        // The properties first: the other two read them.
        presenter.loadLockProperties();
        presenter.fingerprintAvailable();
        presenter.loadUserDocument();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // startFingerprint still checks the platform level and the button's visibility itself.
        if (fingerprintOnResume) {
            startFingerprint();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until startFingerprint has built a callback.
        if (fingerprintCallback != null) {
            fingerprintCallback.stopListening();
        }
    }

    private void submitPassword() {
        // The raw text, possibly empty, is passed on; the presenter does the checking.
        presenter.authenticateWithPassword(passwordField.getText().toString());
    }

    private void showForgottenDialog() {
        // The dismiss listener fires after either button, so the presenter hears of it on Cancel
        // as well as on OK.
        new AlertDialog.Builder(requireContext())
                .setMessage(TrHelper.getInstance().findBundled(HINT_RECOVER_TEXT))
                // Confirming spends the remaining tries, so the recovery mail goes out when the
                // dialog closes.
                .setPositiveButton(TrHelper.getInstance().findBundled(OK_TEXT),
                        (dialog, which) -> ResetAppDataManager.getInstance().saveNumOfLeftAttempts(0))
                .setNegativeButton(TrHelper.getInstance().findBundled(CANCEL_TEXT), null)
                .setOnDismissListener(dialog -> presenter.dialogDismissed())
                .show();
    }

    private void startFingerprint() {
        // The fingerprint API needs API level 23 (M). A hidden button means fingerprint has been
        // turned off for this screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || fingerprintButton.getVisibility() != View.VISIBLE) {
            return;
        }
        // getSystemService returns null where the device offers no fingerprint service.
        FingerprintManager manager = requireContext().getSystemService(FingerprintManager.class);
        if (manager == null) {
            return;
        }
        // The field keeps the latest callback, which onPause and disableFingerprintAuth stop.
        fingerprintCallback = new FingerprintCallback.FingerprintUiHelperBuilder(manager)
                .build(fingerprintIcon, fingerprintStatus, new FingerprintCallback.Callback() {
                    @Override
                    public void onAuthenticated() {
                        onFingerprintAuthenticated();
                    }

                    @Override
                    public void onError() {
                        // The button stays visible, so tapping it runs startFingerprint again.
                        fingerprintIcon.setVisibility(View.GONE);
                        fingerprintStatus.setVisibility(View.GONE);
                    }
                });
        // When fingerprint auth is unavailable nothing is shown and nothing listens.
        if (fingerprintCallback.isFingerprintAuthAvailable()) {
            fingerprintIcon.setVisibility(View.VISIBLE);
            fingerprintStatus.setVisibility(View.VISIBLE);
            // A null crypto object asks for authentication without a bound cipher.
            fingerprintCallback.startListening(null);
        }
    }

    private void onFingerprintAuthenticated() {
        LockData lockData = lockDataRepository.getUserData();
        // With no stored lock data only the attempt reset and the dismissal happen.
        if (lockData != null) {
            lockData.setUseFingerprint(true);
            // The empty callback means the dismissal below does not wait for the save.
            lockDataRepository.saveUserData(lockData, () -> { });
        }
        // Resets the failed-attempt count, so the next code entry starts with a full set of tries.
        ResetAppDataManager.getInstance().resetLeftAttempts();
        dismiss(activity -> AppLockManager.getInstance().onLockDismissed(activity));
    }

    @Override
    public void clearError() {
        errorText.setText(null);
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void dismiss(ShowLockContract.View.ViewDismissedCallback callback) {
        // Taken before dismissal, since a removed fragment no longer has an activity.
        Activity activity = getActivity();
        // After the state is saved a plain dismiss would throw IllegalStateException, so the
        // loss-allowing variant is used instead.
        if (isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            // Gone at once, so a lock screen shown next is not taken for this one.
            FragmentManager fragmentManager = getParentFragmentManager();
            dismiss();
            fragmentManager.executePendingTransactions();
        }
        // With no PrireRoActivity, the callback never runs and no set-lock screen is requested.
        if (activity instanceof PrireRoActivity) {
            PrireRoActivity prireRoActivity = (PrireRoActivity) activity;
            callback.onDismissed(prireRoActivity);
            // For example, a tap on change code sets the flag, the presenter accepts the code and
            // calls dismiss. The callback then runs and SHOW_SET_LOCK follows on the same
            // activity.
            if (changeCodeRequested) {
                AppLockManager.getInstance().fetchLockCommand(LockCommand.SHOW_SET_LOCK,
                        prireRoActivity.getSupportFragmentManager());
            }
        }
        // Reset in every case, so a later dismissal does not open the set-lock screen again.
        changeCodeRequested = false;
    }

    @Override
    public void showError(String message) {
        // A wrong code cancels a pending change request, so a later plain unlock does not open the
        // set-lock screen.
        changeCodeRequested = false;
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
        // The field is emptied so the next try starts blank.
        passwordField.setText(null);
    }

    /**
     * The application's context makes the toast, so it can still show after this dialog is gone.
     */
    @Override
    public void showToastMessage(String message) {
        // Mail results arrive on a network thread.
        AppHelper.INSTANCE.runOnUiThread(() ->
                Toast.makeText(PrireRoApplication.getInstance(), message, Toast.LENGTH_LONG).show());
    }

    @Override
    public void showAlertText(String text) {
        alertText.setText(text);
        alertText.setVisibility(View.VISIBLE);
    }

    @Override
    public void disableRecoverPassword() {
        // The button is both disabled and removed from the layout.
        forgotButton.setEnabled(false);
        forgotButton.setVisibility(View.GONE);
    }

    @Override
    public void hidePasswordField() {
        // The error line is hidden along with the field, so no stale error stays on screen.
        passwordField.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void disableTouchListener() {
        // The field and button stay visible but take no input.
        passwordField.setEnabled(false);
        unlockButton.setEnabled(false);
    }

    @Override
    public void setToolbarMenuResetMode() {
        // Only the mailed link can unlock now.
        editCodeButton.setVisibility(View.GONE);
        forgotButton.setVisibility(View.GONE);
        // Also clears the resume flag and stops any running fingerprint listening.
        disableFingerprintAuth();
    }

    @Override
    public void disableFingerprintAuth() {
        // Cleared so a later onResume does not start listening again.
        fingerprintOnResume = false;
        fingerprintButton.setVisibility(View.GONE);
        if (fingerprintCallback != null) {
            fingerprintCallback.stopListening();
        }
    }

    @Override
    public void showFingerprintDialogOnResume(boolean show) {
        // Only records the choice; it takes effect at the next onResume.
        fingerprintOnResume = show;
    }

    @Override
    public void showFingerprintText(String text) {
        fingerprintButton.setText(text);
    }

    @Override
    public void showForgotPasswordText(String text) {
        forgotButton.setText(text);
    }

    @Override
    public void showPasswordHint(String text) {
        passwordField.setHint(text);
    }

    @Override
    public void showEditCodeText(String text) {
        editCodeButton.setText(text);
    }
}

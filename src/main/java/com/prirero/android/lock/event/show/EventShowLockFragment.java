/*
 * A full-screen dialog that stays up until it is dismissed through dismiss(), which this fragment
 * also exposes to its child dialogs through ShowLockContract. onCreateView fetches the lock
 * repository and its settings, then shapes the field and buttons from them. The unlock button runs
 * checkCode, which compares the typed text with the stored password. A match closes the dialog and
 * reports to EventLockManager; a mismatch clears the field and shows an error.
 */
package com.prirero.android.lock.event.show;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.LockType;
import com.prirero.android.lock.event.data.EventLockDataServiceApiImpl;
import com.prirero.android.lock.event.data.LockDataRepositories;
import com.prirero.android.lock.event.data.LockDataRepository;
import com.prirero.android.lock.event.edit.EditLockFragment;
import com.prirero.android.lock.event.fingerprint.FingerprintDialog;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.prirero.android.metadata.Constants;

/**
 * The event-lock screen: asks for the active event's code (or a fingerprint, when the event allows
 * it); the right one unlocks the event.
 */
public class EventShowLockFragment extends DialogFragment implements ShowLockContract.View {

    /**
     * Translation keys, not display text: the hint and button labels go through
     * TrHelper.findBundled, while the error message goes through TrHelper.find.
     */
    private static final String OK_TEXT = "general.ok";
    private static final String PASSWORD_TEXT = "app_lock.label.enter_master_password";
    private static final String FINGERPRINT_TEXT = "app_lock.label.fingerprint";
    private static final String CHANGE_CODE_TEXT = "app_lock.label.change_password";
    private static final String OLD_PASSWORD_WRONG_TEXT = "event_lock.error.old_password_wrong";

    private EditText codeField;
    private TextView errorText;
    private LockDataRepository repository;

    public static EventShowLockFragment newInstance() {
        return new EventShowLockFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not close the lock; it only goes away through
        // dismiss().
        setCancelable(false);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.app_lock_show, container, false);
        TrHelper trHelper = TrHelper.getInstance();
        // A repository is fetched each time the view is built, and checkCode relies on this field,
        // so checkCode only works after onCreateView has run.
        repository = LockDataRepositories.getInSettingsDocEventLockInstance(new EventLockDataServiceApiImpl());
        LockProperties properties = repository.getSettings();
        codeField = root.findViewById(R.id.app_lock_password);
        errorText = root.findViewById(R.id.app_lock_error);
        codeField.setHint(trHelper.findBundled(PASSWORD_TEXT));
        // A PIN lock gets a masked digit keyboard; any other lock type keeps the input type set in
        // the layout.
        if (LockType.fromString(properties.getLockType()) == LockType.PIN) {
            codeField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        Button unlock = root.findViewById(R.id.app_lock_unlock);
        unlock.setText(trHelper.findBundled(OK_TEXT));
        unlock.setOnClickListener(v -> checkCode());
        Button fingerprint = root.findViewById(R.id.app_lock_fingerprint);
        fingerprint.setText(trHelper.findBundled(FINGERPRINT_TEXT));
        // GONE, not INVISIBLE, so the button takes up no space when the event does not allow
        // fingerprints.
        fingerprint.setVisibility(properties.isFingerprintAllowed() ? View.VISIBLE : View.GONE);
        fingerprint.setOnClickListener(v -> FingerprintDialog.newInstance()
                .show(getChildFragmentManager(), Constants.Tag.FINGERPRINT_DIALOG));
        root.findViewById(R.id.app_lock_forgot).setVisibility(View.GONE);
        // The code is changed in the form that asks for the old one.
        Button editCode = root.findViewById(R.id.app_lock_edit_code);
        editCode.setText(trHelper.findBundled(CHANGE_CODE_TEXT));
        // This form goes on the parent's fragment manager, while the fingerprint dialog is a child
        // of this fragment.
        editCode.setOnClickListener(v -> EditLockFragment.newInstance()
                .show(getParentFragmentManager(), Constants.Tag.EVENT_LOCK_SETTINGS));
        return root;
    }

    /**
     * Null user data always counts as a wrong code. The comparison is exact and case-sensitive: a
     * stored "1234" does not match a typed "1234 ".
     */
    private void checkCode() {
        LockData lockData = repository.getUserData();
        if (lockData != null && lockData.getLockPassword().equals(codeField.getText().toString())) {
            dismiss(activity -> EventLockManager.getInstance().lockDismissed(activity));
        } else {
            // The wrong entry is cleared so that the next attempt starts from an empty field.
            codeField.setText(null);
            errorText.setText(TrHelper.getInstance().find(OLD_PASSWORD_WRONG_TEXT));
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss(ViewDismissedCallback callback) {
        // The activity is read before the dialog is removed, so the callback gets the activity the
        // lock was shown over. If that activity is not a PrireRoActivity, the callback never runs.
        Activity activity = getActivity();
        dismissAllowingStateLoss();
        if (activity instanceof PrireRoActivity) {
            callback.onDismissed((PrireRoActivity) activity);
        }
    }
}

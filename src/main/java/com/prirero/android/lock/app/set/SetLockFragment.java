/*
 * Lets the user choose the app-lock code, checks it against the lock rules and saves it through
 * the lock repository. onCreateView fills in the labels and asks the lock manager for the
 * properties. From them it takes the minimum length and, for a PIN lock, numeric password input.
 * save checks the two fields and shows the first error. On success, the repository callback runs
 * onSaved, which clears the wrong-attempt count, closes this screen, opens home when needed and
 * tells the lock manager.
 */
package com.prirero.android.lock.app.set;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.app.show.ShowLockFragment;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockType;

/**
 * Where the user sets the app code (typed twice). Shown as a dialog, or in place of the screens
 * after a reset link; in that case the home comes back once the code is saved.
 */
public class SetLockFragment extends DialogFragment {

    private static final String PASSWORD_DIFFERENT_TEXT = "event_lock.error.password_different";
    private static final String PASSWORD_MIN_LENGTH_TEXT = "event_lock.error.password_length";
    private static final String PASSWORD_EMPTY_TEXT = "event_lock.error.password_empty";
    private static final String PASSWORD_TEXT = "app_lock.label.enter_master_password";
    private static final String CHANGE_CODE_TEXT = "app_lock.label.change_password";
    private static final String OK_TEXT = "general.ok";

    private final TrHelper trHelper = TrHelper.getInstance();
    private EditText codeField;
    private EditText confirmField;
    private TextView errorText;
    /**
     * Stays 0 until the lock properties arrive, so until then only the empty check limits the
     * code.
     */
    private int minLength;

    public static SetLockFragment newInstance() {
        return new SetLockFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close the screen without a code being set.
        setCancelable(false);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.app_lock_set, container, false);
        TextView title = root.findViewById(R.id.app_lock_set_title);
        codeField = root.findViewById(R.id.app_lock_set_code);
        confirmField = root.findViewById(R.id.app_lock_set_confirm);
        errorText = root.findViewById(R.id.app_lock_set_error);
        Button save = root.findViewById(R.id.app_lock_set_save);

        title.setText(trHelper.findBundled(CHANGE_CODE_TEXT));
        codeField.setHint(trHelper.findBundled(PASSWORD_TEXT));
        save.setText(trHelper.findBundled(OK_TEXT));
        save.setOnClickListener(v -> save());

        // Sets minLength and, for a PIN lock, switches both fields to digit entry; other lock
        // types keep the layout's input type.
        AppLockManager.getInstance().loadLockProperties(properties -> {
            minLength = properties.getMinLength();
            if (LockType.fromString(properties.getLockType()) == LockType.PIN) {
                // CLASS_NUMBER with NUMBER_VARIATION_PASSWORD gives a digit keypad and masks what
                // is typed.
                int digits = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                codeField.setInputType(digits);
                confirmField.setInputType(digits);
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new code supersedes the screen asking for the old one.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof ShowLockFragment) {
                ((ShowLockFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    private void save() {
        String code = codeField.getText().toString();
        String confirm = confirmField.getText().toString();
        String error = null;
        // Only the first failing check is shown: with minLength 4, "12" typed twice reports the
        // length, and "1234" against "1235" reports the mismatch.
        if (code.isEmpty()) {
            error = trHelper.find(PASSWORD_EMPTY_TEXT);
        } else if (code.length() < minLength) {
            // The minimum length is formatted into the message, for example 4.
            error = trHelper.findAndFormat(PASSWORD_MIN_LENGTH_TEXT, minLength);
        } else if (!code.equals(confirm)) {
            error = trHelper.find(PASSWORD_DIFFERENT_TEXT);
        }
        if (error != null) {
            errorText.setText(error);
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        AppLockDataRepository repository = Injection.provideLockDataRepository();
        // With the preferences repository, onSaved runs synchronously before save returns.
        repository.saveUserData(new LockData(code), this::onSaved);
    }

    private void onSaved() {
        // A new code forgets the kept count, so the lock's maximum applies again
        // (getNumOfLeftAttempts gives -1).
        ResetAppDataManager.getInstance().resetLeftAttempts();
        // Read before dismissing, because once the fragment is removed getActivity returns null.
        Activity activity = getActivity();
        // Read before dismissing: when this is not shown as a dialog, it stands in place of the
        // screens, and home must be reopened afterwards.
        boolean inPlaceOfScreens = !getShowsDialog();
        // After onSaveInstanceState a plain dismiss would throw, so the state-loss variant is
        // used.
        if (isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            // Gone at once, so a lock screen shown next is not taken for this one.
            FragmentManager fragmentManager = getParentFragmentManager();
            dismiss();
            fragmentManager.executePendingTransactions();
        }
        if (activity instanceof PrireRoActivity) {
            // Home is opened only in the in-place case; as a dialog, the screen beneath stays as
            // it was.
            if (inPlaceOfScreens) {
                ((PrireRoActivity) activity).openHome();
            }
            // The lock manager is told only after this screen has gone and home has been
            // requested.
            AppLockManager.getInstance().onSetLockDismissed((PrireRoActivity) activity);
        }
    }
}

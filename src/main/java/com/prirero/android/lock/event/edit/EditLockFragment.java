/*
 * A change-code dialog for the event lock. The save button passes the three typed texts to
 * EditLockPresenter.savePassword, and the presenter answers through the View methods: field
 * errors, a digit keyboard, the app-lock alert, a toast and hide. It checks the event service for
 * a stored code once, when the view is built. With no stored code the form becomes the first-code
 * form: it cannot be cancelled, hides the old-code field, and uses a service whose missing code is
 * replaced by an empty one. In that mode, hide() also reopens the activity's home.
 */
package com.prirero.android.lock.event.edit;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.event.data.EventLockDataServiceApiImpl;
import com.prirero.android.lock.event.data.LockDataRepositories;

/**
 * The event lock's change-code form: old code, new code, new code again; without a stored code, the
 * form that sets the first one (no old code).
 */
public class EditLockFragment extends DialogFragment implements EditLockContract.View {

    /**
     * Translation keys resolved through TrHelper.findBundled.
     */
    private static final String OK_TEXT = "general.ok";
    private static final String CHANGE_CODE_TEXT = "app_lock.label.change_password";

    private EditText oldField;
    private EditText newField;
    private EditText confirmField;
    private TextView oldError;
    private TextView newError;
    private TextView confirmError;
    private TextView alertText;
    private EditLockContract.UserActionListener presenter;
    /**
     * Fixed in onCreateView and read later by hide() to decide whether to reopen the home.
     */
    private boolean firstCode;

    public static EditLockFragment newInstance() {
        return new EditLockFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.event_lock_edit, container, false);
        oldField = root.findViewById(R.id.event_lock_old);
        newField = root.findViewById(R.id.event_lock_new);
        confirmField = root.findViewById(R.id.event_lock_confirm);
        oldError = root.findViewById(R.id.event_lock_old_error);
        newError = root.findViewById(R.id.event_lock_new_error);
        confirmError = root.findViewById(R.id.event_lock_confirm_error);
        alertText = root.findViewById(R.id.event_lock_alert);
        Button save = root.findViewById(R.id.event_lock_save);
        ((TextView) root.findViewById(R.id.event_lock_title)).setText(TrHelper.getInstance().findBundled(CHANGE_CODE_TEXT));
        save.setText(TrHelper.getInstance().findBundled(OK_TEXT));
        // The texts are read when the button is tapped. The hidden old-code field still supplies
        // its text, which stays empty since it cannot be typed into.
        save.setOnClickListener(v -> presenter.savePassword(oldField.getText().toString(),
                newField.getText().toString(), confirmField.getText().toString()));
        EventLockDataServiceApiImpl service = new EventLockDataServiceApiImpl();
        // A plain service instance is used only for this check; the mode follows from whether it
        // returns a stored code.
        firstCode = service.getLockData() == null;
        if (firstCode) {
            // No code yet: the first one is set with no old code to give (an empty one is checked).
            setCancelable(false);
            oldField.setVisibility(View.GONE);
            // Once a code is saved, super.getLockData() returns it and this override passes it
            // through unchanged.
            service = new EventLockDataServiceApiImpl() {
                @Override
                public LockData getLockData() {
                    LockData stored = super.getLockData();
                    return stored != null ? stored : new LockData("");
                }
            };
        }
        // The repository wraps whichever service was chosen above.
        presenter = new EditLockPresenter(LockDataRepositories.getInSettingsDocEventLockInstance(service), this);
        return root;
    }

    @Override
    public void clearErrors() {
        // Clears all three error lines at once, before the presenter reports new ones.
        for (TextView error : new TextView[]{oldError, newError, confirmError}) {
            error.setText(null);
            error.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(LockFieldType field, String message) {
        // Any field other than OLD_PASSWORD or CONFIRM_PASSWORD goes to the new-code line; for
        // example, PASSWORD shows under the second field.
        TextView error = field == LockFieldType.OLD_PASSWORD ? oldError
                : field == LockFieldType.CONFIRM_PASSWORD ? confirmError : newError;
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDigitKeyboard() {
        // The number class with the password variation gives a numeric keypad with masked input.
        int digits = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        oldField.setInputType(digits);
        newField.setInputType(digits);
        confirmField.setInputType(digits);
    }

    @Override
    public void showAppLockAlert() {
        // Uses a string resource, not a TrHelper key.
        alertText.setText(R.string.event_lock_app_lock_alert);
        alertText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // Taken before posting, since a dismissed fragment no longer has an activity.
        Activity activity = getActivity();
        // The save is told from an I/O thread.
        AppHelper.INSTANCE.runOnUiThread(() -> {
            // The loss-allowing variant is used because the call can arrive after the activity's
            // state is saved.
            dismissAllowingStateLoss();
            // After the first code the event's home is opened again, which locks it with that code.
            if (firstCode && activity instanceof PrireRoActivity) {
                ((PrireRoActivity) activity).openHome();
            }
        });
    }

    @Override
    public void showToastMessage(String message) {
        // Told after hide(), when this form may be dismissed already: the application's context makes the toast.
        AppHelper.INSTANCE.runOnUiThread(() ->
                Toast.makeText(PrireRoApplication.getInstance(), message, Toast.LENGTH_SHORT).show());
    }
}

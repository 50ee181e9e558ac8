/*
 * A dialog that asks for a fingerprint. It creates a FingerprintPresenter over the
 * settings-document event-lock repository and, when the platform's FingerprintManager exists, a
 * FingerprintCallback bound to the icon and status views. Listening runs from onResume to onPause
 * with whatever crypto object the presenter has set. A match goes to
 * presenter.fingerprintAuthSuccess, and an error dismisses the dialog. getParentView gives the
 * presenter the parent fragment or, failing that, the target fragment.
 */
package com.prirero.android.lock.event.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.event.data.EventLockDataServiceApiImpl;
import com.prirero.android.lock.event.data.LockDataRepositories;

/**
 * Asks for a fingerprint over the event-lock screen (its parent fragment); a match unlocks the
 * event.
 */
public class FingerprintDialog extends DialogFragment implements FingerprintContract.View {

    /**
     * A translation key resolved through TrHelper.find, unlike the bundled lookups elsewhere.
     */
    private static final String TOUCH_SENSOR_TEXT = "event_lock.label.touch_sensor";

    /**
     * Null until setCryptoObject is called, in which case listening starts without one.
     */
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Stays null without a FingerprintManager, so onResume and onPause then do nothing.
     */
    private FingerprintCallback fingerprintCallback;
    private FingerprintContract.UserActionListener presenter;

    public static FingerprintDialog newInstance() {
        return new FingerprintDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.event_lock_fingerprint, container, false);
        ImageView icon = root.findViewById(R.id.fingerprint_icon);
        TextView status = root.findViewById(R.id.fingerprint_status);
        status.setText(TrHelper.getInstance().find(TOUCH_SENSOR_TEXT));
        // Created before the callback, since onAuthenticated calls into it.
        presenter = new FingerprintPresenter(
                LockDataRepositories.getInSettingsDocEventLockInstance(new EventLockDataServiceApiImpl()), this);
        FingerprintManager manager = requireContext().getSystemService(FingerprintManager.class);
        // Without a manager the dialog still shows but never listens.
        if (manager != null) {
            fingerprintCallback = new FingerprintCallback.FingerprintUiHelperBuilder(manager)
                    .build(icon, status, new FingerprintCallback.Callback() {
                        @Override
                        public void onAuthenticated() {
                            presenter.fingerprintAuthSuccess();
                        }

                        @Override
                        public void onError() {
                            hide();
                        }
                    });
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fingerprintCallback != null) {
            // Started on every resume and stopped on every pause, so the sensor is held only while
            // the dialog is in front.
            fingerprintCallback.startListening(cryptoObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fingerprintCallback != null) {
            fingerprintCallback.stopListening();
        }
    }

    @Override
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    @Override
    public Object getParentView() {
        Fragment parent = getParentFragment();
        // The parent fragment comes first and the target fragment second; with neither, the result
        // is null.
        return parent != null ? parent : getTargetFragmentOrNull();
    }

    /**
     * The deprecation warning is suppressed only around this one call.
     */
    @SuppressWarnings("deprecation")
    private Fragment getTargetFragmentOrNull() {
        return getTargetFragment();
    }

    @Override
    public void hide() {
        // The loss-allowing variant is used because the call can come from the fingerprint
        // callback after the state is saved.
        dismissAllowingStateLoss();
    }
}

package com.prirero.android.lock.event.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

/**
 * The fingerprint dialog of the event lock.
 */
public interface FingerprintContract {

    interface View {
        void setCryptoObject(FingerprintManager.CryptoObject cryptoObject);

        /**
         * The screen the dialog is shown over, e.g. the event-lock screen; may be null.
         */
        Object getParentView();

        void hide();
    }

    interface UserActionListener {
        void fingerprintAuthSuccess();
    }
}

package com.prirero.android.lock.event.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

/**
 * FingerprintManager and this callback API need API 23 (M).
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

    // Delay before the error message is reset and before errors are reported to the callback
    private static final long ERROR_TIMEOUT_MILLIS = 1600;

    private static final String FINGERPRINT_NOT_RECOGNIZED_TEXT = "event_lock.error.fingerprint_not_recognized";

    private static final String TOUCH_SENSOR_TEXT = "event_lock.label.touch_sensor";

    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private final Callback mCallback;
    /**
     * A new signal is created for each listening session; it is null when nothing is listening.
     */
    private CancellationSignal mCancellationSignal;
    private TrHelper trHelper;

    // Is set to true when listening is cancelled through stopListening()
    private boolean mSelfCancelled;

    private FingerprintCallback(FingerprintManager fingerprintManager, ImageView icon, TextView errorTextView, Callback callback) {
        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
        trHelper = TrHelper.getInstance();
    }

    /**
     * Listens for the authentication success or error
     * callbacks
     */
    public interface Callback {
        void onAuthenticated();
        void onError();
    }

    /**
     * @return true if fingerprint hardware is detected and fingerprints are enrolled
     */
    public boolean isFingerprintAuthAvailable() {
        // Both hardware and at least one enrolled fingerprint are required.
        return mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
    }

    @Override // From FingerprintManager.AuthenticationCallback
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Cancelling through the signal can be delivered here as an error, and the flag keeps that
        // self-cancel from reaching the callback.
        if (!mSelfCancelled) {
            showError(errString);
            // The delay gives the user time to read the message before the callback reacts.
            mIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError();
                }
            }, ERROR_TIMEOUT_MILLIS);
        }
    }

    @Override // From FingerprintManager.AuthenticationCallback
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages are recoverable, so they are only shown and authentication keeps running.
        showError(helpString);
    }

    @Override // From FingerprintManager.AuthenticationCallback
    public void onAuthenticationFailed() {
        // A finger that is not recognized does not end the session; only the message is shown.
        showError(trHelper.find(FINGERPRINT_NOT_RECOGNIZED_TEXT));
    }

    @Override // From FingerprintManager.AuthenticationCallback
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Drops any pending reset so the prompt is not restored after a successful match.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mCallback.onAuthenticated();

    }

    /**
     * Starts listening for fingerprint events
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Returns without starting when fingerprint auth is unavailable, so no callbacks will
        // arrive.
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        mCancellationSignal = new CancellationSignal();
        // Cleared so that errors from this new session are reported again.
        mSelfCancelled = false;
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0 /* flags*/, this, null);
        mIcon.setImageResource(R.drawable.ic_fp_40px);
    }

    /**
     * Stops listening for fingerprint events
     */
    public void stopListening() {
        // Does nothing when not listening, and the signal is nulled so repeated calls have no
        // effect.
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.warning_color, null));
        // Removing before posting restarts the timer for each new message; for example, two errors
        // 1000 ms apart reset the text 2600 ms after the first one.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    /**
     * Puts back the hint colour, the touch-sensor prompt and the normal icon.
     */
    Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.hint_color, null));
            mErrorTextView.setText(
                    trHelper.find(TOUCH_SENSOR_TEXT));
            mIcon.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    /**
     * Holds the manager so that each build call makes a new callback bound to the given views.
     */
    public static class FingerprintUiHelperBuilder {
        private final FingerprintManager mFingerPrintManager;

        public FingerprintUiHelperBuilder(FingerprintManager fingerPrintManager) {
            mFingerPrintManager = fingerPrintManager;
        }

        public FingerprintCallback build(ImageView icon, TextView errorTextView, Callback callback) {
            return new FingerprintCallback(mFingerPrintManager, icon, errorTextView, callback);
        }
    }
}

package com.prirero.android.lock.event.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.event.data.LockDataRepository;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.lock.event.show.ShowLockContract;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Prepares a keystore-backed AES cipher for fingerprint authentication. On success, it records
 * fingerprint use in the stored lock data and dismisses both the fingerprint view and the lock
 * view. The constructor generates a key under a fixed alias, initialises the cipher with it and
 * gives the view a CryptoObject; if key generation fails, this is only logged and the view gets no
 * crypto object. Success is handled only when the parent view is a ShowLockContract.View, and
 * EventLockManager is told once that view has been dismissed.
 */
public class FingerprintPresenter implements FingerprintContract.UserActionListener {

    private static final String TAG = FingerprintPresenter.class.getSimpleName();

    private LockDataRepository lockDataRepository;

    private FingerprintContract.View fingerprintView;

    /**
     * Set by initCipher and wrapped in the CryptoObject handed to the view.
     */
    private Cipher cipher;
    private static final String KEYSTORE_ALIAS_NAME = "lock_key";
    private static final String KEYGENERATOR_PROVIDER = "AndroidKeyStore";
    /**
     * Builds the transformation string "AES/CBC/PKCS7Padding", which matches the block mode and
     * padding given to the key in generateKey.
     */
    private static final String CIPHER_TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/"
            + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    @TargetApi(Build.VERSION_CODES.M)
    public FingerprintPresenter(@NonNull LockDataRepository lockDataRepository,
                                @NonNull FingerprintContract.View fingerprintView) {
        this.lockDataRepository = lockDataRepository;
        this.fingerprintView = fingerprintView;

        try {
            // The key must exist before initCipher reads it under the same alias; each new
            // presenter generates a fresh key under that alias.
            generateKey();
            // initCipher returns false only when the cipher algorithm or padding is unavailable,
            // and then no crypto object is set; its unchecked exceptions are not caught here.
            if (initCipher()) {
                fingerprintView.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
            }
        } catch (NoSuchProviderException | NoSuchAlgorithmException | KeyStoreException | IOException | CertificateException | InvalidAlgorithmParameterException e) {
            PrireRoLog.e(TAG, "Fingerprint auth is not available, was not able to generate a key " + e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYGENERATOR_PROVIDER);
            // The Android keystore is loaded without an input stream.
            keyStore.load(null); //throws NoSuchAlgorithm, CertificateException, IOException
            // The key is fetched by alias with no password.
            SecretKey key = (SecretKey) keyStore.getKey(KEYSTORE_ALIAS_NAME, null); // KeyStoreException UnrecoverableKeyException
            try {
                cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
                // The key requires user authentication, so the cipher can only be used once a
                // fingerprint authentication with this CryptoObject succeeds.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return true;
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                return false;
            }
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException
                | UnrecoverableKeyException | IOException e) {
            // Keystore and key failures are rethrown unchecked, so they propagate out of the
            // constructor.
            throw new RuntimeException("Failed to init Cipher", e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    private void setUseFingerprintInLockData() {
        final LockData lockData = lockDataRepository.getUserData();
        // Without stored lock data there is nothing to flag, so nothing is saved.
        if (lockData == null) {
            return;
        }
        // The fetched object is changed in place and saved again; the save result is ignored.
        lockData.setUseFingerprint(true);

        lockDataRepository.saveUserData(lockData, new LockDataRepository.SaveLockDataCallback() {
            @Override
            public void onLockDataSaved() {
                // ignored
            }
        });

    }

    @Override
    public void fingerprintAuthSuccess() {

        // Success has no effect unless the fingerprint view sits inside the show-lock view.
        if (fingerprintView.getParentView() != null &&
                fingerprintView.getParentView() instanceof ShowLockContract.View) {

            // Steps run in order: the fingerprint flag is persisted, the fingerprint view is
            // hidden, then the lock view is dismissed and EventLockManager is notified from its
            // dismissal callback.
            setUseFingerprintInLockData();
            //dismiss fingerprint View
            fingerprintView.hide();
            //dismiss show Lock View
            ((ShowLockContract.View)fingerprintView.getParentView())
                    .dismiss(new ShowLockContract.View.ViewDismissedCallback() {
                @Override
                public void onDismissed(PrireRoActivity activity) {
                    EventLockManager.getInstance().lockDismissed(activity);
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void generateKey() throws NoSuchProviderException, NoSuchAlgorithmException,
            KeyStoreException, IOException, CertificateException, InvalidAlgorithmParameterException {

        KeyStore keyStore;
        KeyGenerator keyGenerator;

        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null);
        // Using the AndroidKeyStore provider keeps the generated key in the Android keystore under
        // the alias that initCipher later reads.
        keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYGENERATOR_PROVIDER);
        // The key allows encryption and decryption with CBC and PKCS7 only, matching
        // CIPHER_TRANSFORMATION, and it requires user authentication before use.
        keyGenerator.init(new

                KeyGenParameterSpec.Builder(KEYSTORE_ALIAS_NAME,
                KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());

        // Creates and stores the key under KEYSTORE_ALIAS_NAME.
        keyGenerator.generateKey();
    }
}

package com.prirero.android.lock.app.managers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.lock.app.data.MailMessage;

import java.io.IOException;

/**
 * Asks the directory service to mail an app-lock reset link.
 */
public interface MailRequest {

    /**
     * The message is encrypted with the public key (PEM body) before it leaves the device.
     */
    void sendEncrypt(@NonNull String emailAccount, @NonNull MailMessage message,
                     @NonNull String pubKey, @NonNull MailListener listener);

    /**
     * Called on a background thread.
     */
    interface MailListener {
        /**
         * @param e the network failure, or null when the service refused the request
         */
        void onDeliveredError(@Nullable IOException e);

        void onDeliveredSuccess();
    }
}

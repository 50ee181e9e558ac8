package com.prirero.android.lock.app.data;

import androidx.annotation.NonNull;

/**
 * What the reset mail request carries (encrypted): the reset token and the address to mail the
 * link to.
 */
public class MailMessage {

    private static final String SEPARATOR = ";";

    private final String resetToken;
    private final String email;

    public MailMessage(@NonNull String resetToken, @NonNull String email) {
        this.resetToken = resetToken;
        this.email = email;
    }

    /**
     * "token;email", the text that is encrypted.
     */
    @NonNull
    @Override
    public String toString() {
        return resetToken + SEPARATOR + email;
    }
}

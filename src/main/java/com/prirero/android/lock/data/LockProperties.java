package com.prirero.android.lock.data;

import androidx.annotation.NonNull;

import com.prirero.android.models.SettingsDocument;

import java.io.Serializable;

/**
 * The rules of a lock, read from a lock setting (the "event_lock" section of an event's settings,
 * or the app's own lock setting).
 */
public class LockProperties implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean lockEnabled;
    private final int expirationTime;
    private final int maxFailedAttempts;
    private final boolean fingerprintAllowed;
    private final int minLength;
    private final String lockType;

    public LockProperties(@NonNull SettingsDocument.EventLockSetting setting) {
        lockEnabled = setting.isEnabled();
        expirationTime = setting.getExpirationMinutes();
        maxFailedAttempts = setting.getMaxAttempts();
        fingerprintAllowed = setting.isFingerprintAllowed();
        minLength = setting.getMinLength();
        lockType = setting.getType();
    }

    public boolean isLockEnabled() {
        return lockEnabled;
    }

    /**
     * Minutes in the background after which the lock shows again.
     */
    public int getExpirationTime() {
        return expirationTime;
    }

    /**
     * Wrong codes allowed before the code must be recovered by mail.
     */
    public int getMaxFailedAttempts() {
        return maxFailedAttempts;
    }

    public boolean isFingerprintAllowed() {
        return fingerprintAllowed;
    }

    public int getMinLength() {
        return minLength;
    }

    /**
     * See {@link LockType#fromString(String)}.
     */
    public String getLockType() {
        return lockType;
    }
}

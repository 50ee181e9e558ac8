/*
 * Holds the lock password and the fingerprint preference, mapped through Jackson to the JSON
 * fields "code" and "fingerprint", and is Serializable. The password setter and the one- and
 * two-argument constructors reject null with a RuntimeException; the no-argument constructor
 * leaves the password null until it is set.
 */
package com.prirero.android.lock.data;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LockData implements Serializable {
    @JsonProperty("fingerprint")
    private boolean useFingerprint;

    @JsonProperty("code")
    private String lockPassword;

    public LockData() {
    }

    @NonNull
    public String getLockPassword() {
        return lockPassword;
    }

    /**
     * Joins the password and the flag with ";", giving for example "1234;true".
     */
    public String getStringRepresentation() {
        return lockPassword + ";" + useFingerprint;
    }

    public void setLockPassword(@NonNull String lockPassword) {
        if (lockPassword == null) {
            throw new RuntimeException("lockPassword cannot be NULL!");
        }
        this.lockPassword = lockPassword;
    }

    public void setUseFingerprint(@NonNull boolean useFingerprint) {
        this.useFingerprint = useFingerprint;
    }

    @NonNull
    public boolean useFingerprint() {
        return useFingerprint;
    }

    public LockData(@NonNull String lockPassword, @NonNull boolean useFingerprint) {
        if (lockPassword == null) {
            throw new RuntimeException("lockPassword is null");
        }
        this.lockPassword = lockPassword;
        this.useFingerprint = useFingerprint;
    }


    /**
     * Fingerprint stays at its default of false here.
     */
    public LockData(@NonNull String lockPassword) {
        if (lockPassword == null) {
            throw new RuntimeException("lockPassword cannot be NULL!");
        }
        this.lockPassword = lockPassword;
    }
}

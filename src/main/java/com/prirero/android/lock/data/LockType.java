package com.prirero.android.lock.data;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * The kind of code a lock takes: digits only, or any text.
 */
public enum LockType {
    PIN,
    PASSWORD;

    /**
     * "pin" and "numeric" give PIN; anything else, null included, gives PASSWORD. Never null.
     */
    @NonNull
    public static LockType fromString(String type) {
        if (type == null) {
            return PASSWORD;
        }
        String value = type.trim().toLowerCase(Locale.ENGLISH);
        return "pin".equals(value) || "numeric".equals(value) ? PIN : PASSWORD;
    }
}

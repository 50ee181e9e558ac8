package com.prirero.android.lock.data;

/**
 * The fields of the change-code form, to which an error is attached.
 */
public enum LockFieldType {
    OLD_PASSWORD,
    PASSWORD,
    CONFIRM_PASSWORD
}

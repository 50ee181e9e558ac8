package com.prirero.android.lock.data;

/**
 * What the app lock is asked to show.
 */
public enum LockCommand {
    /** The screen where the user sets a new code. */
    SHOW_SET_LOCK,
    /** The screen that asks for the code. */
    SHOW_LOCK
}

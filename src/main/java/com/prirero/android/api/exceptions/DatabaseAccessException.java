package com.prirero.android.api.exceptions;

/**
 * A database could not be opened, created or reached. Checked, and deliberately not an
 * IOException: callers list both in their throws clauses.
 */
public class DatabaseAccessException extends Exception {

    public DatabaseAccessException(String message) {
        super(message);
    }

    public DatabaseAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}

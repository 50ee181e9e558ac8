package com.prirero.android.eventlist.data;

/**
 * A failed load of an account's invitations: the HTTP status (0 when no answer came) and the id
 * of the account it was loaded for.
 */
public class EventListRepositoryError {

    private final int errorCode;
    private final Object params;

    public EventListRepositoryError(int errorCode, Object params) {
        this.errorCode = errorCode;
        this.params = params;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The account id (a String). */
    public Object getParams() {
        return params;
    }
}

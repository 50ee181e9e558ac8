// Stand-in for Couchbase Lite 1.x com.couchbase.lite.CouchbaseLiteException.
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    private final Status status;

    public CouchbaseLiteException(String message, int statusCode) {
        super(message);
        this.status = new Status(statusCode);
    }

    public CouchbaseLiteException(String message, Throwable cause, int statusCode) {
        super(message, cause);
        this.status = new Status(statusCode);
    }

    public CouchbaseLiteException(int statusCode) {
        this("Status " + statusCode, statusCode);
    }

    public CouchbaseLiteException(Throwable cause) {
        super(cause);
        this.status = new Status(Status.INTERNAL_SERVER_ERROR);
    }

    public Status getCBLStatus() {
        return status;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + status;
    }
}

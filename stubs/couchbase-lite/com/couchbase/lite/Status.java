// Stand-in for Couchbase Lite 1.x com.couchbase.lite.Status (HTTP-like status codes of CouchbaseLiteException).
package com.couchbase.lite;

public class Status {
    /**
     * Couchbase Lite also defines other codes, such as OK (200).
     */
    public static final int BAD_REQUEST = 400;
    public static final int NOT_FOUND = 404;
    public static final int CONFLICT = 409;
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int UPSTREAM_ERROR = 589;
    public static final int DB_ERROR = 590;
    public static final int BAD_ATTACHMENT = 491;

    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Status: " + code;
    }
}

package com.prirero.android.models;

/**
 * The replication streams of an event. The id doubles as the replication id (see
 * ReplicationData), so it must stay stable.
 */
public enum ReplStreamType {
    /** Local event database pushed into the node's incoming database. */
    UPSTREAM("upstream"),
    /** Pull filtered by the global and the person's own channel. */
    SYNCSTREAM("syncstream"),
    /** Pull of the documents owned by the activated person. */
    PERSONAL("personal"),
    /** Pull of the documents owned by "global". */
    COMMON("common");

    public final String id;

    ReplStreamType(String id) {
        this.id = id;
    }

    /**
     * Null when no stream has the given id.
     */
    public static ReplStreamType fromId(String id) {
        for (ReplStreamType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}

// Stand-in for the Couchbase Lite fork's corruption callback interface (com.couchbase.lite.spotme.DbCorruptionHandler).
package com.couchbase.lite.spotme;

/**
 * Called when the storage of a database reports that its file is corrupted. T is the storage's
 * database handle.
 */
public interface DbCorruptionHandler<T> {
    void onCorruption(T db);
}

/*
 * Stores and reads serializable values in one SnappyDB store shared by every instance, keeping
 * each instance's entries apart by prefixing every key with its name and a colon. Each public call
 * adds the prefix itself and rewraps SnappyDB failures as KeyValueDbException, an IOException, so
 * callers handle one checked type. deleteAll finds keys by prefix and removes each one through
 * remove.
 */
package com.prirero.android.api;

import com.annimon.stream.Stream;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.prirero.android.PrireRoApplication;

import java.io.IOException;
import java.io.Serializable;

import timber.log.Timber;

/**
 * Simple abstraction layer on top of SnappyDB for storing key values
 */
public class KeyValueDb {
    private final String dbNamePrefix;

    /**
     * Opened once when the class loads. If opening or linking the native library fails, the
     * failure is only logged and this stays null, so later calls hit a null handle.
     */
    static DB snappyDb;

    static {
        try {
            snappyDb = DBFactory.open(PrireRoApplication.getInstance(), "com.prirero.etcem15");
        } catch (SnappydbException e) {
            Timber.e("Unable to open key value db", e);
        } catch (UnsatisfiedLinkError e) {
            Timber.e("Unable to link to library", e);
        }
    }

    public KeyValueDb(String dbName) {
        // With the name "events", key "a" is stored as "events:a".
        this.dbNamePrefix = dbName + ":";
    }

    private void removeSilent(String key) {
        try {
            // A failed removal is logged and skipped, so deleteAll goes on with the remaining
            // keys.
            remove(key.substring(dbNamePrefix.length()));
        } catch (KeyValueDbException e) {
            Timber.e("Unable to remove doc: " + key, e);
        }
    }

    public void deleteAll() throws KeyValueDbException {
        try {
            // findKeys returns full prefixed keys; removeSilent takes the prefix off, as remove adds
            // it. A null result counts as no keys.
            Stream.ofNullable(snappyDb.findKeys(dbNamePrefix)).forEach(this::removeSilent);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    /**
     * Extends IOException so store errors travel through the same handling as other I/O failures.
     */
    public static class KeyValueDbException extends IOException {
        public KeyValueDbException(Throwable e) {
            super(e);
        }
    }

    public String get(String key) throws KeyValueDbException {
        try {
            return snappyDb.get(dbNamePrefix + key);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public <T extends Serializable> T[] getArray(String key, Class<T> clazz) throws KeyValueDbException {
        try {
            return snappyDb.getArray(dbNamePrefix + key, clazz);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public void put(String key, Serializable value) throws KeyValueDbException {
        try {
            snappyDb.put(dbNamePrefix + key, value);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public void remove(String key) throws KeyValueDbException {
        try {
            snappyDb.del(dbNamePrefix + key);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    /**
     * Deserializes the stored value as the given class instead of returning it as a string.
     */
    public <T extends Serializable> T get(String key, Class<T> clazz) throws KeyValueDbException {
        try {
            return snappyDb.get(dbNamePrefix + key, clazz);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }
}

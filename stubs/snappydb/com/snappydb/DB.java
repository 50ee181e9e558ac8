// Stand-in for SnappyDB's com.snappydb.DB (a persistent key-value store; only the members the app calls).
package com.snappydb;

import java.io.Serializable;

public interface DB {
    /** The String stored under key, or null when the key is absent. */
    String get(String key) throws SnappydbException;

    /** The object stored under key, or null when the key is absent. */
    <T extends Serializable> T get(String key, Class<T> className) throws SnappydbException;

    /** The array stored under key, or null when the key is absent. */
    <T extends Serializable> T[] getArray(String key, Class<T> className) throws SnappydbException;

    void put(String key, Serializable value) throws SnappydbException;

    void del(String key) throws SnappydbException;

    /** Every stored key that starts with prefix, in key order. */
    String[] findKeys(String prefix) throws SnappydbException;
}

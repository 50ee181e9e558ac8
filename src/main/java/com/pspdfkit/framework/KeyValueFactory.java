/*
 * Holds one key and its value, both fixed at creation; the private constructor leaves the static
 * of method as the only way to make one.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/**
 * One key/value pair for building the icon tables with DimensionUtils.mapOf.
 */
public class KeyValueFactory<K, V> {
    private final K key;
    private final V value;

    private KeyValueFactory(K key, V value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Infers K and V from the arguments, so callers need no explicit type arguments.
     */
    @NonNull
    public static <K, V> KeyValueFactory<K, V> of(K key, V value) {
        return new KeyValueFactory<>(key, value);
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}

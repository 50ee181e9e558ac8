package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of an annotation tool configuration, each stored under its typed PropertyKey.
 */
public class AnnotationProperties {
    private final Map<PropertyKey<?>, Object> values = new HashMap<>();

    /** Stores the value and returns it. */
    @NonNull
    public <T> T put(@NonNull PropertyKey<T> key, @NonNull T value) {
        values.put(key, value);
        return value;
    }

    @Nullable
    public <T> T get(@NonNull PropertyKey<T> key) {
        Object value = values.get(key);
        return value == null ? null : key.cast(value);
    }

    /** The value, or the default when none is stored. */
    @NonNull
    public <T> T get(@NonNull PropertyKey<T> key, @NonNull T defaultValue) {
        T value = get(key);
        return value == null ? defaultValue : value;
    }

    public boolean contains(@NonNull PropertyKey<?> key) {
        return values.containsKey(key);
    }
}

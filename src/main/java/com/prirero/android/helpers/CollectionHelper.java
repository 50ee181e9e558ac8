package com.prirero.android.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Map;

public final class CollectionHelper {

    private CollectionHelper() {
    }

    /**
     * The map itself, or an empty (read-only) map for null.
     */
    @NonNull
    public static <K, V> Map<K, V> nullToEmpty(@Nullable Map<K, V> map) {
        return map != null ? map : Collections.<K, V>emptyMap();
    }
}

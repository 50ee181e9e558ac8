package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** A list read in ranges (pages) instead of all at once. */
public class PagedList<T> {
    @NonNull private final List<T> items;

    public PagedList(@NonNull List<T> items) {
        this.items = items;
    }

    /** The items from begin (inclusive) to end (exclusive), clamped to the list. */
    @NonNull
    public ArrayList<T> getRange(int begin, int end) {
        int from = Math.max(0, begin);
        int to = Math.min(items.size(), end);
        return from >= to ? new ArrayList<>() : new ArrayList<>(items.subList(from, to));
    }

    public int count() {
        return items.size();
    }
}

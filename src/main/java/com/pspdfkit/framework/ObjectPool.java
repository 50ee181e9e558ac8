/*
 * free is used as a stack: release adds at the end and acquire takes from the end, so the most
 * recently released object comes back first. All three methods lock the pool itself, so threads
 * can share one pool.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Collection;

/** Reuses objects: acquire takes a released one or makes a new one; at most capacity are kept. */
public class ObjectPool<T> {
    public interface Factory<T> {
        @NonNull
        T create();
    }

    @NonNull private final Factory<T> factory;
    private final int capacity;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    public ObjectPool(@NonNull Factory<T> factory, int capacity) {
        this.factory = factory;
        this.capacity = capacity;
    }

    @NonNull
    public synchronized T acquire() {
        T item = free.pollLast();
        return item != null ? item : factory.create();
    }

    public synchronized void release(@NonNull T item) {
        // A full pool drops the item instead of storing it. With capacity 0 nothing is kept, and
        // every acquire calls the factory.
        if (free.size() < capacity) free.addLast(item);
    }

    public synchronized void releaseAll(@NonNull Collection<T> items) {
        // Each release takes the lock again; this works because Java locks are reentrant.
        for (T item : items) release(item);
    }
}

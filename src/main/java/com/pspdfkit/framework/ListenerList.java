package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners without duplicates that may be changed while it is iterated (each
 * iteration walks a snapshot). The optional callback runs after every change with the current
 * listeners.
 */
public class ListenerList<T> implements Iterable<T> {

    public interface OnChange<T> {
        void onListenersChanged(@NonNull List<T> listeners);
    }

    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();
    @Nullable private final OnChange<T> onChange;

    public ListenerList() {
        this(null);
    }

    public ListenerList(@Nullable OnChange<T> onChange) {
        this.onChange = onChange;
    }

    /** Adds the listener once; returns false if it was already there. */
    public boolean add(@NonNull T listener) {
        boolean added = listeners.addIfAbsent(listener);
        if (added) changed();
        return added;
    }

    public boolean remove(@NonNull T listener) {
        boolean removed = listeners.remove(listener);
        if (removed) changed();
        return removed;
    }

    public void clear() {
        boolean hadAny = !listeners.isEmpty();
        listeners.clear();
        if (hadAny) changed();
    }

    public boolean isEmpty() {
        return listeners.isEmpty();
    }

    public int size() {
        return listeners.size();
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return listeners.iterator();
    }

    private void changed() {
        if (onChange != null) {
            onChange.onListenersChanged(Collections.unmodifiableList(new ArrayList<>(listeners)));
        }
    }
}

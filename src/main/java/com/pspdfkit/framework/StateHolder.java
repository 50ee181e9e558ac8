package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/**
 * Holds the current state of a model (for example an inspector's border style); the state is
 * replaced as a whole.
 */
public class StateHolder<T> {

    @NonNull private T state;

    public StateHolder(@NonNull T initialState) {
        this.state = initialState;
    }

    @NonNull
    public T getState() {
        return state;
    }

    public void setState(@NonNull T state) {
        this.state = state;
    }
}

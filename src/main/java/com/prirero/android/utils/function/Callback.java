package com.prirero.android.utils.function;

/**
 * Something to run once a piece of work is done.
 */
public interface Callback {
    void call();
}

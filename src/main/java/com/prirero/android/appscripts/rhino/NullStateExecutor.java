package com.prirero.android.appscripts.rhino;

/**
 * Marks the executor left after the engine was killed: it runs nothing.
 */
public interface NullStateExecutor {
}

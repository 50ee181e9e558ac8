package com.prirero.android.tasks;

import java.util.concurrent.Callable;

/**
 * A synchronous read or write of local storage (key-value store, local databases). Any failure of
 * the work, other than the exceptions the work declares itself, reaches the caller as a
 * {@link LocalDbException}.
 */
public final class LocalDbTask {

    private LocalDbTask() {
    }

    /**
     * Runs the work on the calling thread. A LocalDbException passes through unchanged; any other
     * exception is wrapped in one.
     */
    public static <T> T run(String what, Callable<T> work) throws LocalDbException {
        try {
            return work.call();
        } catch (LocalDbException e) {
            throw e;
        } catch (Exception e) {
            throw new LocalDbException(what, e);
        }
    }

    public static class LocalDbException extends Exception {
        public LocalDbException(String message) {
            super(message);
        }

        public LocalDbException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}

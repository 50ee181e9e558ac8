/*
 * Offers assertion checks behind one static switch that starts off. Until setEnabled(true) is
 * called, assertNotNull and fail return without doing anything; once enabled, they throw
 * DAssertionError, which only this class can construct.
 */
package com.evvivo.common.debug.internal;

/**
 * Assertions that are only active when enabled.
 */
public final class DAssert {

    /**
     * Process-wide and false at start, so assertions are off by default.
     */
    private static boolean enabled = false;

    public static class DAssertionError extends AssertionError {
        private static final long serialVersionUID = -2060234091280522349L;

        private DAssertionError(final String message) {
            super(message);
        }

        private DAssertionError() {
            super();
        }
    }

    private DAssert() {
    }

    public static void setEnabled(boolean enabled) {
        DAssert.enabled = enabled;
    }

    public static void assertNotNull(final Object object) {
        if (enabled) {
            if (object == null) {
                throw new DAssertionError();
            }
        }
    }

    public static void fail(final String message) {
        if (enabled) {
            throw new DAssertionError(message);
        }
    }
}

package com.pspdfkit.framework;

/**
 * Argument and state checks of the framework.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * @throws IllegalStateException with the message when the condition does not hold
     */
    public static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}

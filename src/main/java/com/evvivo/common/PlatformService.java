package com.evvivo.common;

/**
 * A device service that the native core asks for by name (see ServiceManagerInternal): it is
 * initialized with the core's pointer, started, stopped and torn down by the core.
 * <p>
 * Services come in two forms: the manager's (initialize / isStarted / teardown) and the older one
 * that binds its own native peer (createNative / isRunning / destroy). Each method of one form
 * defaults to its twin of the other, so a service implements one of each pair and the manager can
 * drive either.
 */
public interface PlatformService {

    /** The state a service reports through isStarted / isRunning. */
    enum State {
        STARTED, STOPPED
    }

    /** Sets the service up for the core at cCoreInstancePtr; returns the service's native peer pointer. */
    default long initialize(long cCoreInstancePtr) {
        return createNative(cCoreInstancePtr);
    }

    default long createNative(long servicePtr) {
        return initialize(servicePtr);
    }

    default boolean isStarted() {
        return isRunning();
    }

    default boolean isRunning() {
        return isStarted();
    }

    default void teardown() {
        destroy();
    }

    default void destroy() {
        teardown();
    }

    /** True when the service runs. */
    boolean start();

    void stop();
}

package com.evvivo.common.jni.internal;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Handles of the Java-side peers of the core: each peer gets a distinct non-zero handle, which it
 * reports as its native pointer; 0 stands for "no peer", as a null pointer would.
 */
public final class PeerHandles {

    private static final AtomicLong NEXT = new AtomicLong(1);

    private PeerHandles() {
    }

    public static long next() {
        return NEXT.getAndIncrement();
    }
}

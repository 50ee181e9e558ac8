package com.evvivo.common.jni.internal;

/**
 * A Java object with a peer in the native core: the peer is made by createNative, addressed by
 * getNativePtr (0 while there is none) and freed by destroyNative.
 */
public interface NativeBinding {

    long getNativePtr();

    void createNative();

    void destroyNative();
}

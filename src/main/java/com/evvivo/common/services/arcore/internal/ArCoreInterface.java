/*
 * Declares the JNI contract for AR tracking. The native methods carry calls from Java into native
 * code, and the abstract members marked @NativeMember are callbacks that subclasses implement for
 * native code to call. The native-side object is tied to this instance through a stored pointer.
 */
package com.evvivo.common.services.arcore.internal;

import androidx.annotation.NonNull;

import com.evvivo.common.annotations.internal.NativeMember;
import com.evvivo.common.jni.internal.NativeBinding;

import java.nio.FloatBuffer;

abstract class ArCoreInterface implements NativeBinding {
    @NativeMember
    private long nativePtr;

    @NativeMember
    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    native void trackingStarted();

    native void trackingStopped();

    @NativeMember
    abstract void surfaceChanged(final int width, final int height);

    @NativeMember
    abstract void update();

    @NativeMember
    abstract boolean canStartTracking();

    @NativeMember
    abstract void setTrackingEnabled(boolean enabled);

    @NativeMember
    abstract void resetTracking();

    @NativeMember
    abstract void setTextureId(final int textureId);

    /**
     * Returns a float array for one screen point; its length and layout are set by the
     * implementing subclass.
     */
    @NativeMember
    abstract float[] convertScreenCoordinateToPointCloudCoordinate(final float x, final float y);

    @NativeMember
    abstract boolean addTrackingAnchor();

    native void updateUvCoordinates(final FloatBuffer buffer);

    native void setRenderToTextureIdInternal(final int renderToTextureId);

    native void resetTrackingState();

    native void setProjection(final @NonNull float[] projection);

    native void setFrameSize(final int width, final int height);

    /**
     * Takes the cloud buffer plus an explicit size and a caller-supplied scratch array, so the
     * length passed need not match the buffer capacity.
     */
    native void updatePointCloud(final java.nio.FloatBuffer pointCloudBuffer, final int size, final float[] scratch);

    native void tracked(final @NonNull float[] position, final @NonNull float[] orientation);
}

/*
 * Exposes an ArCoreTracker as a named platform service, delegating native creation, start, pause
 * and destroy to the tracker. It also keeps a started or stopped flag that backs isRunning.
 */
package com.evvivo.common.services.arcore.internal;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.evvivo.common.PlatformService;

public final class ArCoreService implements PlatformService {

    @NonNull
    public static final String SERVICE_NAME = "ar_kit_core";

    @NonNull
    private final ArCoreTracker tracker;

    @NonNull
    private State state = State.STOPPED;

    public ArCoreService(final @NonNull Activity activity, final int servicePtr) {
        this.tracker = new ArCoreTracker(activity, servicePtr);
    }

    @Override
    public long createNative(long servicePtr) {
        tracker.createNative();
        // The servicePtr argument is not used; the returned pointer is the tracker's own, read
        // just after createNative.
        return tracker.getNativePtr();
    }

    @Override
    public boolean isRunning() {
        return State.STARTED == state;
    }

    @Override
    public void stop() {
        // The flag is cleared before pausing, so isRunning reports false even while the tracker
        // pause is still in progress.
        state = State.STOPPED;
        tracker.pause();
    }

    @Override
    public void destroy() {
        // The state flag is left untouched here, so isRunning keeps its previous value after
        // destroy.
        tracker.destroyNative();
    }

    @Override
    public boolean start() {
        state = State.STARTED;
        tracker.start();
        // Start always reports success; any failure inside tracker.start() can only surface as an
        // exception.
        return true;
    }

    public void setRenderToTextureId(final int textureId) {
        tracker.setRenderToTextureId(textureId);
    }

}

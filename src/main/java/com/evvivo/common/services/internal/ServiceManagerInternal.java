/*
 * Keeps a name-keyed registry of PlatformService instances made by a ServiceProvider and drives
 * each one through its lifecycle. initService creates, registers and initializes a service.
 * startService and stopService check isStarted before acting. teardownService stops a started
 * service, tears it down and unregisters it. Every call after initService finds its service only
 * by name in the shared map, so a name must be initialized before it can be started, stopped or
 * torn down.
 */
package com.evvivo.common.services.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvivo.common.PlatformService;
import com.evvivo.common.annotations.internal.NativeMember;
import com.evvivo.common.debug.internal.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * @exclude
 */
@NativeMember
public class ServiceManagerInternal {

    private static final String TAG = ServiceManagerInternal.class.getSimpleName();

    @NonNull
    private final ServiceProvider serviceProvider;

    @NonNull
    private final Map<String, PlatformService> services = new HashMap<>();

    public ServiceManagerInternal(@NonNull ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * Registers the provider's service before calling initialize and returns whatever initialize
     * returns, or 0L when the provider yields null. A second call with the same name replaces the
     * map entry, and the earlier instance is not torn down here.
     */
    @NativeMember
    @SuppressWarnings("unused")
    private long initService(@NonNull String serviceName, long cCoreInstancePtr) {
        PlatformService service = serviceProvider.createService(serviceName);

        if (service == null) {
            DebugLog.error(TAG, "initService: Service with name " + serviceName + " could not be initialized.");
            return 0L;
        }

        services.put(serviceName, service);

        return service.initialize(cCoreInstancePtr);
    }

    /**
     * Returns false when the name is not registered, when the service already reports itself
     * started, or when start() fails, so callers get the same value in all three cases.
     */
    @NativeMember
    @SuppressWarnings("unused")
    private boolean startService(@NonNull String serviceName) {
        PlatformService service = services.get(serviceName);
        if (service == null) {
            DebugLog.error(TAG, "startService: Service with name " + serviceName + " is not registered.");
            return false;
        }
        if (service.isStarted()) {
            DebugLog.warn(TAG, "startService: Service with name " + serviceName + " is already started.");
            return false;
        }
        boolean result = service.start();
        if (!result) {
            DebugLog.error(TAG, "startService: Service with name " + serviceName + " could not be started.");
        }
        return result;
    }

    @NativeMember
    @SuppressWarnings("unused")
    private void stopService(@NonNull String serviceName) {
        PlatformService service = services.get(serviceName);
        if (service == null) {
            DebugLog.error(TAG, "stopService: Service with name " + serviceName + " is not registered.");
            return;
        }
        if (!service.isStarted()) {
            DebugLog.warn(TAG, "stopService: Service with name " + serviceName + " is not started.");
            return;
        }
        service.stop();
    }

    /**
     * Stops a started service before teardown, then drops the entry so a later initService with
     * the same name begins with a fresh instance.
     */
    @NativeMember
    @SuppressWarnings("unused")
    private void teardownService(@NonNull String serviceName) {
        PlatformService service = services.get(serviceName);
        if (service == null) {
            DebugLog.error(TAG, "teardownService: Service with name " + serviceName + " is not registered.");
            return;
        }
        if (service.isStarted()) {
            DebugLog.info(TAG, "teardownService: Service with name " + serviceName + " will be stopped before teardown.");
            service.stop();
        }
        service.teardown();
        services.remove(serviceName);
    }


    /**
     * The cast to T is unchecked, so a mismatched type shows up as a ClassCastException where the
     * caller uses the result. Null means the name was never initialized or has been torn down.
     */
    @Nullable
    public <T extends PlatformService> T getService(@NonNull String serviceName) {
        return (T) services.get(serviceName);
    }
}

package com.evvivo.common.services.internal;

import com.evvivo.common.PlatformService;

/**
 * The {@link ServiceProvider} class is used to retrieve and create a new {@link PlatformService} instance
 * @exclude
 */
public interface ServiceProvider {

    /**
     * Retrieve a new {@link PlatformService} instance
     * <p>
     * This method creates a new {@link PlatformService} instance.
     *
     * @param serviceName name of the new service to retrieve.
     * @return a {@link PlatformService} instance.
     */
    PlatformService createService(String serviceName);
}

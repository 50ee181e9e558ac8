/*
 * Presenter that builds the AR SDK startup configuration and fetches AR resources, reporting each
 * outcome through the contract callbacks. initFramework completes synchronously on the caller's
 * thread. loadArResources passes the repository result on and turns an empty list into an error
 * message.
 */
package com.prirero.android.ar.show;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.ar.data.ArResourcesRepository;
import com.prirero.android.ar.utils.EvvivoUtils;
import com.evvivo.architect.ArchitectStartupConfiguration;
import com.evvivo.common.camera.CameraSettings;

public class ArPresenter implements ArContract.UserActionListener {

    private static final String OS_NOT_SUPPORTED_ERROR = "This Os version is not supported";
    private static final String AR_RESOURCE_NOT_FOUND_ERROR = "Not able to find any AR resource";

    @VisibleForTesting
    public PrireRoApplication prireRoApplication;
    private ArContract.View view;
    private ArResourcesRepository arResourcesRepository;

    public ArPresenter(@NonNull ArResourcesRepository arResourcesRepository, @NonNull ArContract.View arView) {

        // The application singleton is read before the argument checks run.
        this.prireRoApplication = PrireRoApplication.getInstance();

        // Null arguments throw at construction even though they are annotated NonNull.
        if (arResourcesRepository == null) {
            throw new RuntimeException("ArResourcesRepository is NULL!");
        } else if (arView == null) {
            throw new RuntimeException("ArContract.View is NULL!");
        }

        this.arResourcesRepository = arResourcesRepository;
        this.view = arView;
    }

    @Override
    public void initFramework(final ArContract.LoadArConfigurationCallback callback) {
        // A new configuration is built on every call.
        final ArchitectStartupConfiguration architectStartupConfiguration = new ArchitectStartupConfiguration();

        // ArchitectView will configure the camera feed resolution automatically
        architectStartupConfiguration.setLicenseKey(EvvivoUtils.getLicenseKey());
        // AUTO leaves the camera feed resolution to the SDK.
        architectStartupConfiguration.setCameraResolution(CameraSettings.CameraResolution.AUTO);
        // The feature set depends on what the current device supports.
        architectStartupConfiguration.setFeatures(EvvivoUtils.getSupportedFeaturesForDevice(prireRoApplication));

        // This path only ever reports success, and it does so directly on the caller's thread.
        callback.onConfigurationLoaded(architectStartupConfiguration);
    }

    @Override
    public void loadArResources(String docId, ArContract.LoadArResourcesCallback callback) {
        arResourcesRepository.getArResources(docId, resources -> {
            // An empty list becomes the resource-not-found error; the callbacks run on whichever
            // thread the repository uses.
            if (resources.isEmpty()) {
                callback.onArResourcesError(AR_RESOURCE_NOT_FOUND_ERROR);
            } else {
                callback.onArResourcesLoaded(resources);
            }
        });
    }
}

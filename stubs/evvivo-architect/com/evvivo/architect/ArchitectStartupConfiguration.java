// Stand-in for the AR SDK's startup configuration (licence key, features, camera settings).
package com.evvivo.architect;

import com.evvivo.common.startup.StartupConfiguration;

/**
 * What an ArchitectView starts with: the licence key, the features wanted (a mask of
 * ArchitectView.FEATURE_*) and the camera settings.
 */
public class ArchitectStartupConfiguration extends StartupConfiguration {

    private String licenseKey;
    private int features;

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public int getFeatures() {
        return features;
    }

    public void setFeatures(int features) {
        this.features = features;
    }
}

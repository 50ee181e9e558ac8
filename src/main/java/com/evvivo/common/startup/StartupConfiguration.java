package com.evvivo.common.startup;

import androidx.annotation.NonNull;

import com.evvivo.common.camera.CameraSettings;

/**
 * What an AR view starts with: which camera, at what resolution, with which focus mode.
 */
public class StartupConfiguration {

    private final CameraSettings.CameraPosition cameraPosition = CameraSettings.CameraPosition.DEFAULT;
    private CameraSettings.CameraResolution cameraResolution = CameraSettings.CameraResolution.AUTO;
    private final CameraSettings.CameraFocusMode cameraFocusMode = CameraSettings.CameraFocusMode.CONTINUOUS;
    private final float cameraManualFocusDistance = 0f;

    @NonNull
    public CameraSettings.CameraPosition getCameraPosition() {
        return cameraPosition;
    }


    @NonNull
    public CameraSettings.CameraResolution getCameraResolution() {
        return cameraResolution;
    }

    public void setCameraResolution(@NonNull CameraSettings.CameraResolution cameraResolution) {
        this.cameraResolution = cameraResolution;
    }

    @NonNull
    public CameraSettings.CameraFocusMode getCameraFocusMode() {
        return cameraFocusMode;
    }


    /** Used only by cameras that support manual focus (0 = not set). */
    public float getCameraManualFocusDistance() {
        return cameraManualFocusDistance;
    }

}

package com.evvivo.common.camera.internal;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The screen orientation as the camera and sensors see it.
 */
public final class CameraOrientation {

    private CameraOrientation() {
    }

    /** True unless the current configuration is landscape. */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}

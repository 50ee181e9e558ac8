/*
 * Static helpers that pass a context to ArchitectView's device feature query and return a fixed
 * license key string.
 */
package com.prirero.android.ar.utils;

import android.content.Context;

import com.evvivo.architect.ArchitectView;

public class EvvivoUtils {

    public static int getSupportedFeaturesForDevice(final Context context) {
        return ArchitectView.getSupportedFeaturesForDevice(context);
    }

    public static String getLicenseKey() {
        return "YOUR_EVVIVO_LICENSE_KEY";
    }
}

package com.prirero.android;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.appscripts.core.context.AsBeaconsManager;
import com.prirero.android.dialogs.YesNoDialog;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.PermissionHelper;

import java.util.HashMap;
import java.util.List;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Asks for the location permission that beacon scanning needs, for a script's
 * ctx.event.ibeacons.initialize(): explains why (the script's "title" and "message"), asks the
 * system, and starts the beacons dispatcher once granted. A refusal answers the script's
 * initialize callback with the reason.
 */
public class RequestPermissionsAndStartBeaconServiceReceiver extends BroadcastReceiver {

    public static final String ACTION_START_BEACON_SERVICE =
            "com.prirero.android.RequestPermissionsAndStartBeaconServiceReceiver.START_BEACON_SERVICE";

    /** Read by AsBeaconsManager: once asked, a later refusal without rationale is taken as final. */
    static final String PREF_LOCATION_PERMISSION_REQUESTED = "location_permission_requested";

    /**
     * Listens for the local broadcast for the life of the process.
     */
    public static void register(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(
                new RequestPermissionsAndStartBeaconServiceReceiver(), new IntentFilter(ACTION_START_BEACON_SERVICE));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new YesNoDialog().showSelf(intent.getStringExtra("title"), intent.getStringExtra("message"),
                (dialog, which) -> requestLocationPermission(context),
                (dialog, which) -> AsBeaconsManager.onInitializationError("Location permission explanation rejected by user."));
    }

    private static void requestLocationPermission(Context context) {
        getDefaultSharedPreferences(context).edit().putBoolean(PREF_LOCATION_PERMISSION_REQUESTED, true).apply();
        PermissionHelper.ensurePermissions(new PermissionHelper.PermissionRequestCallback() {
            @Override
            public void onGranted() {
                ServiceManager.getInstance().startBeaconsDispatcherService();
            }

            @Override
            public void onDeclined(HashMap<Boolean, List<String>> permissions) {
                AsBeaconsManager.onInitializationError("Location permission denied.");
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}

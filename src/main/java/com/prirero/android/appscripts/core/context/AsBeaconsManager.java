/*
 * Connects app scripts to beacon scanning. Scripts call initialize, shutdown and the two listener
 * setters, which wrap each callback as a pending function in a static slot, and the static on…
 * handlers trigger those slots later. A static initializer runs once per class load and registers
 * a Bluetooth state receiver and a dispatcher listener, so dispatcher start and stop events and
 * Bluetooth turning on or off reach whichever callbacks were stored last. Because the slots are
 * static, all instances share them and each new call replaces the previous callback;
 * clearListeners empties all four. Before initialize starts the dispatcher or asks the user, it
 * checks user preferences, Bluetooth state and, from Marshmallow on, the fine location permission.
 */
package com.prirero.android.appscripts.core.context;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingFunction;
import com.prirero.android.appscripts.core.model.AsRadar;
import com.prirero.android.appscripts.core.model.AsVirtualBeacon;
import com.prirero.android.dialogs.YesNoDialog;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.services.ServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import timber.log.Timber;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class AsBeaconsManager extends JsAwareObject {

    private static final long serialVersionUID = 4082151933218813329L;
    /**
     * Set by initialize and answered by the dispatcher start event or by onInitializationError;
     * one slot serves every instance, so a second initialize replaces the first caller's callback.
     */
    private static AsPendingFunction mOnInitializeFunction;
    /**
     * Set by shutdown and answered by the dispatcher stop event or by onShutdownError.
     */
    private static AsPendingFunction mOnShutdownFunction;
    /**
     * Set by setDetectionEnabledListener and fired when Bluetooth reaches STATE_ON while
     * beacons_scanning allows scanning.
     */
    private static AsPendingFunction mDetectionEnabledFunction;
    private static AsPendingFunction mDetectionDisabledFunction;
    /**
     * Becomes true once the location explanation broadcast has been sent and stays true for the
     * life of the process; after a location request has been recorded, initialize uses it to
     * refuse a second prompt unless the script passes force_bluetooth.
     */
    private static boolean alreadyAsked = false;
    private static BroadcastReceiver bluetoothOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Only ACTION_STATE_CHANGED is handled; intermediate states such as turning on or
            // turning off fall to the default branch and change nothing.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the fallback when the extra is absent, and it matches no case.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        final SharedPreferences prefs = getDefaultSharedPreferences(PrireRoApplication.getInstance());
                        // Reads the same beacons_scanning preference as initialize, which is true
                        // when never stored.
                        final boolean allowedByUser = prefs.getBoolean("beacons_scanning", true);
                        if (allowedByUser) {
                            Timber.w("Bluetooth tuned ON: notifying JS via .onDetectionDisabled()");
                            onDetectionEnabled();
                        } else {
                            Timber.w("Beacons scanning forbidden: doing nothing");
                        }

                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Timber.w("Bluetooth tuned OFF: notifying JS via .onDetectionDisabled()");
                        onDetectionDisabled();
                        break;

                    default:
                        break;
                }
            }
        }
    };

    static {
        // Runs on first class load, so PrireRoApplication.getInstance() must already return the
        // application by then.
        PrireRoApplication
                .getInstance()
                .registerReceiver(
                        bluetoothOnOffReceiver,
                        new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
                );
        // The beacons dispatcher answers the scripts waiting on initialize() and shutdown().
        ServiceManager.getInstance().addBeaconsDispatcherListener(new ServiceManager.BeaconsDispatcherListener() {
            @Override
            public void onBeaconsDispatcherStarted() {
                onBeaconServiceFullyInitialized();
            }

            @Override
            public void onBeaconsDispatcherStopped() {
                onBeaconServiceReleased();
            }
        });
    }

    /**
     * Drops all four stored callbacks, so later dispatcher or Bluetooth events reach no script
     * until initialize, shutdown or a setter stores a new one.
     */
    public static void clearListeners() {
        mOnInitializeFunction = null;
        mOnShutdownFunction = null;
        mDetectionEnabledFunction = null;
        mDetectionDisabledFunction = null;
    }

    /**
     * Called by the dispatcher listener registered in the static initializer once the service has
     * started; unlike onInitializationError, it triggers without an argument.
     */
    public static void onBeaconServiceFullyInitialized() {
        if (mOnInitializeFunction != null) {
            mOnInitializeFunction.trigger();
        }
    }

    public static void onBeaconServiceReleased() {
        if (mOnShutdownFunction != null) {
            mOnShutdownFunction.trigger();
        }
    }

    public static void onDetectionDisabled() {
        if (mDetectionDisabledFunction != null) {
            mDetectionDisabledFunction.trigger();
        }
    }

    public static void onDetectionEnabled() {
        if (mDetectionEnabledFunction != null) {
            mDetectionEnabledFunction.trigger();
        }
    }

    /**
     * Reports a failure to the callback initialize stored, passing the message as the trigger
     * argument, the same way initialize reports its own early refusals.
     */
    public static void onInitializationError(Object errorMessage) {
        if (mOnInitializeFunction != null) {
            mOnInitializeFunction.trigger(errorMessage);
        }
    }

    public static void onShutdownError(Object errorMessage) {
        if (mOnShutdownFunction != null) {
            mOnShutdownFunction.trigger(errorMessage);
        }
    }

    private ServiceManager getServiceManager() {
        return ServiceManager.getInstance();
    }

    @SuppressWarnings("unused")
    public JsObjectAdapter<AsRadar> createRadar(@Nullable Map radarData)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {
        final String radarId = (String) radarData.get("id");
        final String regionUuid = (String) radarData.get("uuid");
        final Boolean shouldMonitorBTLE = (Boolean) radarData.get("shouldMonitorBTLE");
        JsObjectAdapter<AsRadar> radar = getJsEngine().newObject(AsRadar.class);
        radar.getAdaptee().initializeTrackedRegion(radarId, regionUuid, shouldMonitorBTLE);
        return radar;
    }

    @NonNull
    @SuppressWarnings("unused")
    public JsObjectAdapter<AsVirtualBeacon> createVirtualBeacon(@Nullable Map virtualBeaconData) throws Exception {
        if (virtualBeaconData == null) {
            throw new RuntimeException("virtualBeaconData is NULL!");
        }

        String identifier = (String) virtualBeaconData.get("identifier");
        String uuid = (String) virtualBeaconData.get("uuid");
        Boolean useBtle = (Boolean) virtualBeaconData.get("useBTLE");
        if (useBtle == null) {
            throw new RuntimeException("useBTLE is NULL!");
        }

        JsObjectAdapter<AsVirtualBeacon> virtualBeaconObject = getJsEngine().newObject(AsVirtualBeacon.class);
        AsVirtualBeacon virtualBeacon = virtualBeaconObject.getAdaptee();
        virtualBeacon.initialize(identifier, uuid);
        if (useBtle) {
            virtualBeacon.advertiseWithBle();
        } else {
            // Missing major or minor default to 0 and are passed on as decimal strings, e.g. major
            // 12 becomes "12". Script numbers (doubles) and numeric strings are read as CouchTyper.toInt
            // reads them.
            int major = (virtualBeaconData.get("major") != null) ?
                    CouchTyper.toInt(virtualBeaconData.get("major")) :
                    0;
            int minor = (virtualBeaconData.get("minor") != null) ?
                    CouchTyper.toInt(virtualBeaconData.get("minor")) :
                    0;
            virtualBeacon.advertiseWithBeacon();
            virtualBeacon.setMajor(String.valueOf(major));
            virtualBeacon.setMinor(String.valueOf(minor));
        }
        return virtualBeaconObject;
    }

    /**
     * Stores the callback first so that every outcome, including the immediate refusals below, is
     * reported through it. The checks run in this order: already started, settings, Bluetooth off,
     * then the permission or enable-dialog path. For example, with beacons_scanning true,
     * background scanning false and the service manager sleeping, the callback receives "Disabled
     * by user settings in background."
     */
    public void initialize(@Nullable Map map, @NonNull AsFunction callbackFunction) {

        if (callbackFunction == null) {
            Timber.e("Unable to perform ctx.event.ibeacons.initialize() : call-back function is missing");
        }

        mOnInitializeFunction = toPendingFunction(callbackFunction);

        // Answers with a message at once instead of starting the dispatcher again.
        if (getServiceManager().isBeaconsDispatcherStarted()) {
            mOnInitializeFunction.trigger("Already initialized");
            return;
        }

        final SharedPreferences prefs = getDefaultSharedPreferences(getApp());
        boolean allowedByUser = prefs.getBoolean("beacons_scanning", true);
        boolean allowedInBackground = prefs.getBoolean("beacons_background_scanning", true);
        // Scanning needs the user's consent, and while the service manager reports sleeping it
        // also needs background scanning allowed; both preferences default to true.
        if (allowedByUser && (!getServiceManager().isSleeping() || allowedInBackground)) {
            if (DeviceHelper.isBluetoothOn(getApp())) {
                if (DeviceHelper.isMarshmallow()) {
                    // From Marshmallow on, the fine location runtime permission must be granted
                    // before the dispatcher starts.
                    if (AppHelper.INSTANCE.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        getServiceManager().startBeaconsDispatcherService();
                    } else {
                        final SharedPreferences sharedPrefs = getDefaultSharedPreferences(PrireRoApplication.getInstance());

                        // The extra checks below apply only once an earlier location request has
                        // been recorded; before that, the explanation is always requested.
                        if (sharedPrefs.getBoolean("location_permission_requested", false)) {
                            // A false rationale after a recorded request means further prompts are
                            // blocked, so the script is told the refusal is permanent.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(getApp().getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                mOnInitializeFunction.trigger("User doesn't want to ever accept location permissions");
                                return;
                            } else if (alreadyAsked && (map == null || !CouchTyper.toBoolean(map.get("force_bluetooth"), false))) {
                                mOnInitializeFunction.trigger("Already asked for permissions and force_bluetooth is false.");
                                return;
                            }
                        }

                        // The explanation text must come from the script; without it no request is
                        // sent and the callback is told why.
                        Map explanationDialogData = CouchTyper.toMap(map != null ? map.get("explanation_dialog") : null);
                        if (explanationDialogData.isEmpty()) {
                            mOnInitializeFunction.trigger("explanation_dialog is missing");
                            return;
                        }
                        // Sent through LocalBroadcastManager, so only receivers in this process
                        // get it; Rhino's Context.toString turns the script's title and message
                        // into Java strings. initialize triggers no callback on this path.
                        Intent intent = new Intent("com.prirero.android.RequestPermissionsAndStartBeaconServiceReceiver.START_BEACON_SERVICE");
                        intent.putExtra("title", org.mozilla.javascript.Context.toString(explanationDialogData.get("title")));
                        intent.putExtra("message", org.mozilla.javascript.Context.toString(explanationDialogData.get("message")));

                        LocalBroadcastManager
                                .getInstance(getApp())
                                .sendBroadcast(intent);

                        // Set after sending, so a later initialize in this process can decline to
                        // prompt again.
                        alreadyAsked = true;
                    }
                } else if (prefs.getBoolean("beacons_scanning", false)) {
                    // Do not ask user for permission again
                    getServiceManager().startBeaconsDispatcherService();
                } else {
                    // Reached only before Marshmallow when beacons_scanning has never been stored:
                    // the settings check read it with default true and the check above with
                    // default false, so the user is asked once and the answer is saved.
                    Map enableBluetoothData = CouchTyper.toMap(map != null ? map.get("enable_bluetooth_dialog") : null);

                    if (enableBluetoothData.isEmpty()) {
                        mOnInitializeFunction.trigger("enable_bluetooth_dialog is missing");
                        return;
                    }

                    String title = CouchTyper.toString(enableBluetoothData.get("title"));
                    String message = CouchTyper.toString(enableBluetoothData.get("message"));

                    // Accepting starts the dispatcher and saves true; the callback is answered
                    // later by the dispatcher start event.
                    DialogInterface.OnClickListener acceptListener = (dialog, which) -> {
                        getServiceManager().startBeaconsDispatcherService();
                        prefs.edit().putBoolean("beacons_scanning", true).apply();
                    };

                    // Declining saves false, so later initialize calls stop at the settings check
                    // with "Disabled by user settings."
                    DialogInterface.OnClickListener cancelListener = (dialog, which) -> {
                        mOnInitializeFunction.trigger("Rejected by user settings.");
                        prefs.edit().putBoolean("beacons_scanning", false).apply();
                    };

                    YesNoDialog yesNoFragment = new YesNoDialog();
                    yesNoFragment.showSelf(
                            title,
                            message,
                            acceptListener,
                            cancelListener
                    );
                }
            } else {
                // Bluetooth is turned off
                mOnInitializeFunction.trigger("Bluetooth is off. It's required.");
            }
        } else {
            // allowedByUser picks the suffix: false gives "Disabled by user settings.", and true
            // means only the background rule failed.
            mOnInitializeFunction.trigger("Disabled by user settings" + (allowedByUser ? " in background." : "."));
        }
    }

    @SuppressWarnings("unused")
    public void removeRadar(@Nullable JsObjectAdapter<AsRadar> radarObject) {
        // Listeners are removed before stop is called, so nothing stop raises reaches a script
        // listener.
        AsRadar radar = radarObject.getAdaptee();
        radar.removeAllEventListeners();
        radar.stop();
    }


    /**
     * Replaces any earlier listener; the Bluetooth receiver fires it on STATE_OFF whatever the
     * preferences say.
     */
    public void setDetectionDisabledListener(@NonNull AsFunction callback) {
        mDetectionDisabledFunction = toPendingFunction(callback);
    }

    /**
     * Replaces any earlier listener; the Bluetooth receiver fires it on STATE_ON only while
     * beacons_scanning allows scanning.
     */
    public void setDetectionEnabledListener(@NonNull AsFunction callback) {
        mDetectionEnabledFunction = toPendingFunction(callback);
    }


    /**
     * Stores the callback before checking state, so both the early "Already shutdown" answer and
     * the later dispatcher stop event reach it.
     */
    public void shutdown(@NonNull AsFunction onShutdownFunction) {
        mOnShutdownFunction = toPendingFunction(onShutdownFunction);

        if (getServiceManager().isBeaconsDispatcherStopped()) {
            mOnShutdownFunction.trigger("Already shutdown");
            return;
        }

        getServiceManager().stopBeaconsDispatcherService();
    }

    @SuppressWarnings("unused")
    public void stopVirtualBeacon(@Nullable JsObjectAdapter<AsVirtualBeacon> virtualBeaconObject) {
        // Unwraps the script object to reach the AsVirtualBeacon and stops it.
        AsVirtualBeacon beacon = virtualBeaconObject.getAdaptee();
        beacon.stop();
    }
}

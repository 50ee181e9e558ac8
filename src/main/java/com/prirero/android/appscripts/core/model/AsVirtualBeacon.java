/*
 * Script-side virtual beacon: holds the advertising settings, creates a new emitter on each start
 * and turns the emitter's asynchronous result into the advertising flag and a listener event. The
 * advertising mode is read at start time, and both stop variants share one path that stops
 * whatever emitter is current.
 */
package com.prirero.android.appscripts.core.model;

import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;
import com.prirero.android.bluetooth.virtualbeacon.BleEmitter;
import com.prirero.android.bluetooth.virtualbeacon.IBeaconEmitter;
import com.prirero.android.bluetooth.virtualbeacon.VirtualBeaconEmitter;

/**
 * A script's virtual beacon: the phone advertising itself, as an iBeacon (uuid, major, minor) or
 * as a plain BLE device (uuid as service). Listeners of "start" hear that advertising started,
 * of "error" that it could not start.
 */
public class AsVirtualBeacon {

    public static final String EVENT_START = "start";
    public static final String EVENT_ERROR = "error";

    private final AsListeners listeners = new AsListeners();
    private String id;
    private String uuid;
    /**
     * Defaults used when the script sets nothing; only the iBeacon emitter receives them.
     */
    private String major = "0";
    private String minor = "0";
    private boolean btle;
    /**
     * Volatile so isAdvertising sees the value last written by the emitter callbacks, whichever
     * thread they run on.
     */
    private volatile boolean advertising;
    private VirtualBeaconEmitter emitter;

    public void initialize(String id, String uuid) throws Exception {
        this.id = id;
        this.uuid = uuid;
    }

    public void advertiseWithBle() {
        // Only changes the mode used by the next start; advertising already running is not
        // restarted.
        btle = true;
    }

    public void advertiseWithBeacon() {
        btle = false;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getAdvertisedUuid() {
        return uuid;
    }

    public boolean isAdvertising() {
        return advertising;
    }

    public boolean isBTLE() {
        return btle;
    }

    public String addEventListener(String event, AsFunctionListener listener) {
        return listeners.add(event, listener);
    }

    public boolean removeEventListener(String listenerId) {
        return listeners.remove(listenerId);
    }

    public boolean removeAllEventListeners() {
        return listeners.removeAll();
    }

    public void start() {
        // iBeacon mode is the default, because btle starts false.
        if (btle) {
            startBleAdvertising();
        } else {
            startBeaconAdvertising();
        }
    }

    public void stop() {
        // Both branches end in stopAdvertising, so switching mode between start and stop still
        // stops the running emitter.
        if (btle) {
            stopBleAdvertising();
        } else {
            stopBeaconAdvertising();
        }
    }

    public void startBeaconAdvertising() {
        startAdvertising(IBeaconEmitter.newInstanceWithIdUuidMajorAndMinor(id, uuid, major, minor));
    }

    public void startBleAdvertising() {
        startAdvertising(BleEmitter.newInstanceWithIdAndUuid(id, uuid));
    }

    public void stopBeaconAdvertising() {
        stopAdvertising();
    }

    public void stopBleAdvertising() {
        stopAdvertising();
    }

    private synchronized void startAdvertising(VirtualBeaconEmitter newEmitter) {
        // Any previous emitter is stopped first, so one object drives at most one emitter;
        // advertising stays false until onStartSuccess arrives.
        stopAdvertising();
        emitter = newEmitter;
        newEmitter.startAdvertising(new VirtualBeaconEmitter.VirtualAdvertisingCallback() {
            @Override
            public void onStartSuccess() {
                advertising = true;
                listeners.fire(EVENT_START);
            }

            @Override
            public void onStartFailure() {
                advertising = false;
                listeners.fire(EVENT_ERROR);
            }
        });
    }

    private synchronized void stopAdvertising() {
        // Safe with nothing started; clears the flag without firing any event.
        if (emitter != null) {
            emitter.stopAdvertising();
            emitter = null;
        }
        advertising = false;
    }
}

/*
 * Script-side radar for one beacon region. Started radars sit in a shared set that beacon scanning
 * reads, and the scanner passes each ranging result in through onBeaconsRanged or
 * onBleDevicesRanged, which fire the matching listener event. Plain BLE results reach listeners
 * only when BTLE monitoring was requested at initialization.
 */
package com.prirero.android.appscripts.core.model;

import androidx.annotation.NonNull;

import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A script's radar: tracks the beacons of one region (its uuid), also plain BLE devices when asked.
 * Started radars are listed for the beacon scanning, which passes each ranging result to
 * onBeaconsRanged / onBleDevicesRanged; listeners of "beacons" and "devices" get them.
 */
public class AsRadar {

    public static final String EVENT_BEACONS = "beacons";
    public static final String EVENT_DEVICES = "devices";

    /**
     * Shared by all radars; a copy-on-write set lets scanning iterate while scripts start and stop
     * radars, and membership follows equals, so two radars with the same id and uuid count as one.
     */
    private static final Set<AsRadar> STARTED = new CopyOnWriteArraySet<>();

    private final AsListeners listeners = new AsListeners();
    private String radarId;
    private String trackedUuid;
    private boolean monitorBtle;

    /**
     * The radars the beacon scanning reports to.
     */
    public static Set<AsRadar> getStartedRadars() {
        // A read-only live view, not a copy.
        return Collections.unmodifiableSet(STARTED);
    }

    public void initializeTrackedRegion(String radarId, String beaconUuid, Boolean shouldMonitorBtle)
            throws IllegalAccessException {
        // A uuid is required; a null shouldMonitorBtle counts as false.
        if (beaconUuid == null) {
            throw new IllegalAccessException("A radar needs the uuid of its region");
        }
        this.radarId = radarId;
        this.trackedUuid = beaconUuid;
        this.monitorBtle = Boolean.TRUE.equals(shouldMonitorBtle);
    }

    public String getTrackedUuid() {
        return trackedUuid;
    }

    public boolean isMonitoringBtle() {
        return monitorBtle;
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
        // Starting again is harmless, since the set holds it once.
        STARTED.add(this);
    }

    public void stop() {
        STARTED.remove(this);
    }

    public void onBeaconsRanged(List<AsBeacon> beacons) {
        // The whole list is passed as a single argument to each "beacons" listener.
        listeners.fire(EVENT_BEACONS, beacons);
    }

    public void onBleDevicesRanged(List<AsBleDevice> devices) {
        if (monitorBtle) {
            // Device results are dropped unless monitoring was requested.
            listeners.fire(EVENT_DEVICES, devices);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AsRadar)) return false;
        AsRadar other = (AsRadar) o;
        // Identity is radar id plus tracked uuid; the BTLE flag and listeners are ignored.
        return Objects.equals(radarId, other.radarId) && Objects.equals(trackedUuid, other.trackedUuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(radarId, trackedUuid);
    }

    @NonNull
    @Override
    public String toString() {
        return "AsRadar{id=" + radarId + ", uuid=" + trackedUuid + ", btle=" + monitorBtle + "}";
    }
}

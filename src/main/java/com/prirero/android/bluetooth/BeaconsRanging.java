/*
 * Runs a Bluetooth LE scan while the beacons dispatcher is started. Each advertisement becomes an
 * iBeacon parsed from Apple manufacturer data, or one device per advertised service uuid; both go
 * into maps keyed so that repeats within a cycle replace each other. Start, stop and each delivery
 * run on the main thread's handler, while scan results fill the maps under this object's lock.
 * Every cycle the maps are snapshotted and emptied, and each started radar gets the entries whose
 * uuid matches its tracked one.
 */
package com.prirero.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.prirero.android.appscripts.core.model.AsBeacon;
import com.prirero.android.appscripts.core.model.AsBleDevice;
import com.prirero.android.appscripts.core.model.AsRadar;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.PrireRoLog;

import org.altbeacon.beacon.Beacon;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The ranging of the beacons dispatcher: while it runs, scans for Bluetooth LE advertisements and,
 * once per cycle, gives each started script radar the iBeacons of its region (its uuid) and the BLE
 * devices advertising its uuid as a service, as seen during the cycle (an empty list once they are
 * gone).
 */
public class BeaconsRanging implements ServiceManager.BeaconsDispatcherListener {

    private static final String TAG = "BeaconsRanging";

    /**
     * Length of one ranging cycle; each delivery covers the advertisements seen since the previous
     * one.
     */
    static final long CYCLE_MILLIS = 1100;
    /** An iBeacon is Apple manufacturer data: 0x02 0x15, uuid (16), major (2), minor (2), power at 1 m (1). */
    private static final int APPLE = 0x004C;
    /**
     * Bytes of an iBeacon payload as Android returns it, without the company id: 2 + 16 + 2 + 2 +
     * 1 = 23.
     */
    private static final int IBEACON_LENGTH = 23;

    private final Context context;
    /**
     * Main-looper handler: start, stop and the cycle all run on the main thread, so scanner is
     * only read and written there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Beacons seen this cycle, by uuid/major/minor, guarded by this; insertion order is delivery
     * order.
     */
    private final Map<String, Beacon> beacons = new LinkedHashMap<>();
    private final Map<String, RangedBleDevice> devices = new LinkedHashMap<>();
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onAdvertisement(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onAdvertisement(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            PrireRoLog.w(TAG, "Beacon scanning failed: " + errorCode);
        }
    };

    /**
     * Delivers, then reposts itself, so cycles keep coming every CYCLE_MILLIS until stopScanning
     * removes it.
     */
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            deliverCycle();
            handler.postDelayed(this, CYCLE_MILLIS);
        }
    };

    public BeaconsRanging(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onBeaconsDispatcherStarted() {
        handler.post(this::startScanning);
    }

    @Override
    public void onBeaconsDispatcherStopped() {
        handler.post(this::stopScanning);
    }

    private void startScanning() {
        // Already scanning: a second start would post a second cycle and double the delivery rate.
        if (scanner != null) {
            return;
        }
        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        final BluetoothLeScanner leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            PrireRoLog.w(TAG, "No Bluetooth LE scanner: no beacon ranging");
            return;
        }
        try {
            leScanner.startScan(scanCallback);
        } catch (SecurityException e) {
            PrireRoLog.w(TAG, "Beacon scanning not permitted: " + e);
            // scanner stays null, so a later dispatcher start tries again.
            return;
        }
        scanner = leScanner;
        handler.postDelayed(cycle, CYCLE_MILLIS);
    }

    private void stopScanning() {
        handler.removeCallbacks(cycle);
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException e) {
                PrireRoLog.w(TAG, "Beacon scanning not stopped: " + e);
            }
            scanner = null;
        }
        // Cleared so a later start does not deliver advertisements from before this stop.
        synchronized (this) {
            beacons.clear();
            devices.clear();
        }
    }

    private void onAdvertisement(ScanResult result) {
        final ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        final BluetoothDevice device = result.getDevice();
        final byte[] data = record.getManufacturerSpecificData(APPLE);
        final List<ParcelUuid> serviceUuids = record.getServiceUuids();
        synchronized (this) {
            // Only data with the 0x02 0x15 prefix and at least 23 bytes counts as an iBeacon;
            // other Apple data is ignored, but the same advertisement may still yield devices
            // below.
            if (data != null && data.length >= IBEACON_LENGTH && data[0] == 0x02 && data[1] == 0x15) {
                // Reads the 21 bytes after the prefix: two longs form the uuid, then major, minor
                // and a signed power byte.
                final ByteBuffer buffer = ByteBuffer.wrap(data, 2, IBEACON_LENGTH - 2);
                final String uuid = new UUID(buffer.getLong(), buffer.getLong()).toString();
                // Masking keeps major and minor unsigned: bytes 0xFF 0xFE give 65534, not -2.
                final int major = buffer.getShort() & 0xFFFF;
                final int minor = buffer.getShort() & 0xFFFF;
                final Beacon beacon = new Beacon.Builder()
                        .setId1(uuid)
                        .setId2(String.valueOf(major))
                        .setId3(String.valueOf(minor))
                        .setManufacturer(APPLE)
                        .setTxPower(buffer.get())
                        .setRssi(result.getRssi())
                        .setBluetoothName(device == null ? null : device.getName())
                        .build();
                // A later advertisement of the same beacon in the cycle replaces the earlier one,
                // so its latest rssi is delivered.
                beacons.put(uuid + "/" + major + "/" + minor, beacon);
            }
            if (serviceUuids != null && device != null) {
                for (ParcelUuid serviceUuid : serviceUuids) {
                    // One entry per advertised service uuid, so a device advertising two uuids can
                    // reach two radars.
                    devices.put(device.getAddress() + "/" + serviceUuid,
                            new RangedBleDevice(device, serviceUuid, result.getRssi()));
                }
            }
        }
    }

    private void deliverCycle() {
        final List<Beacon> seenBeacons;
        final List<RangedBleDevice> seenDevices;
        // Snapshot and clear under the lock, then deliver outside it so scan results are not held
        // up by radar callbacks.
        synchronized (this) {
            seenBeacons = new ArrayList<>(beacons.values());
            seenDevices = new ArrayList<>(devices.values());
            beacons.clear();
            devices.clear();
        }
        for (AsRadar radar : AsRadar.getStartedRadars()) {
            final String region = radar.getTrackedUuid();
            final List<AsBeacon> inRegion = new ArrayList<>();
            for (Beacon beacon : seenBeacons) {
                // Comparison ignores case, so a tracked uuid written in capitals still matches.
                if (region.equalsIgnoreCase(beacon.getId1().toUuidString())) {
                    final AsBeacon asBeacon = new AsBeacon();
                    asBeacon.initialize(beacon);
                    inRegion.add(asBeacon);
                }
            }
            // Called every cycle even with an empty list, which tells the radar its beacons are
            // gone.
            radar.onBeaconsRanged(inRegion);
            final List<AsBleDevice> advertising = new ArrayList<>();
            for (RangedBleDevice device : seenDevices) {
                if (region.equalsIgnoreCase(device.getUuid().toString())) {
                    final AsBleDevice asDevice = new AsBleDevice();
                    asDevice.initialize(device);
                    advertising.add(asDevice);
                }
            }
            radar.onBleDevicesRanged(advertising);
        }
    }
}

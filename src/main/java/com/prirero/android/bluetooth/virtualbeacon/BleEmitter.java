package com.prirero.android.bluetooth.virtualbeacon;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.PrireRoApplication;

/**
 * BLE virtual beacon emitter.
 * This class can create a virtual BLE beacon on device, which will be visible in areas range.
 *<p>
 * <b>Important note:</b> this functionality is supported only on API 21+ and some devices.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleEmitter implements VirtualBeaconEmitter {

    /** Max length of BlueTooth device name. */
    public static final int MAX_BLE_DEVICE_NAME_LENGTH = 8;

    /** Timeout of BLE is set to 0, so there is no timeout. */
    public static final int BLE_TIMEOUT = 0;

    /** Beacon identifier. */
    private String id;

    /** Beacon UUID. */
    private String uuid;

    /** Advertising callback object. */
    private AdvertiseCallback advertiseCallback;

    /** BLE advertiser manager. Will allow us start beacon. */
    private BluetoothLeAdvertiser bluetoothLeAdvertiser;

    /** PrireRo application instance. */
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    /**
     * BleBeacon object constructor using <b>id</b> and <b>uuid</b> parameters.
     * @param id device identifier.
     * @param uuid device UUID.
     */
    public static BleEmitter newInstanceWithIdAndUuid(@NonNull String id, @NonNull String uuid) {
        return new BleEmitter(id, uuid);
    }

    @VisibleForTesting
    public BleEmitter(String id, String uuid) {
        this.id = id;
        this.uuid = uuid;
    }

    /**
     * Build us advertisement data.
     * This is final step in setting for device advertisement so other devices will see us as BLE
     * devices and will be able to connect to our services.
     */
    @VisibleForTesting
    public AdvertiseData buildAdvertiseData() {
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        // uuid must be in standard UUID string form or parsing throws.
        builder.addServiceUuid(ParcelUuid.fromString(uuid));
        builder.setIncludeDeviceName(true);
        return builder.build();
    }

    /**
     * Advertise settings are top for BLE device advertisements.
     * This is first part of settings for BLE, as it advertises our device over BLE in area
     * so other devices will see us and will be able to contact our services or common areas.
     */
    @VisibleForTesting
    public AdvertiseSettings buildAdvertiseSettings() {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
        // A timeout of 0 keeps advertising until stopAdvertising is called.
        builder.setTimeout(BLE_TIMEOUT);
        /**
         * Advertise mode can have couple states:
         * <ul>
         *     <li>ADVERTISE_MODE_LOW_POWER</li>
         *     <li>ADVERTISE_MODE_BALANCED</li>
         *     <li>ADVERTISE_MODE_LOW_LATENCY</li>
         * </ul>
         */
        return builder.build();
    }

    /**
     * Initialize advertise callback.
     * @param virtualAdvertisingCallback reference to {@link VirtualBeaconEmitter.VirtualAdvertisingCallback}
     *                                   object, on which success of this method will be reported.
     */
    @VisibleForTesting
    public void initAdvertiseCallback(VirtualAdvertisingCallback virtualAdvertisingCallback) {
        // Each call replaces the previous wrapper, so stopAdvertising can only stop the most
        // recent start.
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                virtualAdvertisingCallback.onStartFailure();
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                virtualAdvertisingCallback.onStartSuccess();
            }
        };
    }

    @VisibleForTesting
    public void setBluetoothLeAdvertiser(BluetoothLeAdvertiser bluetoothLeAdvertiser) {
        this.bluetoothLeAdvertiser = bluetoothLeAdvertiser;
    }

    @VisibleForTesting
    public void setAdvertiseCallback(AdvertiseCallback advertiseCallback) {
        this.advertiseCallback = advertiseCallback;
    }

    @VisibleForTesting
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Start device advertising.
     */
    @Override
    public void startAdvertising(@NonNull VirtualAdvertisingCallback virtualAdvertisingCallback) {
        BluetoothManager bluetoothManager =
                (BluetoothManager) prireRoApplication.getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();

        // A missing Bluetooth service or adapter is reported through the callback instead of being
        // thrown.
        if (bluetoothManager == null || bluetoothAdapter == null) {
            virtualAdvertisingCallback.onStartFailure();
            return;
        }

        // The name is cut to at most MAX_BLE_DEVICE_NAME_LENGTH characters, so "attendee42"
        // becomes "attendee" and shorter ids stay whole. A null id throws here.
        String beaconName = id.substring(0, Math.min(id.length(), MAX_BLE_DEVICE_NAME_LENGTH));
        // setName renames the whole local adapter, not only this advertisement. It must run before
        // starting, because buildAdvertiseData includes the device name.
        bluetoothAdapter.setName(beaconName);

        AdvertiseSettings advertiseSettings = buildAdvertiseSettings();
        AdvertiseData advertiseData = buildAdvertiseData();

        // The callback is stored in a field so that stopAdvertising can pass the same instance to
        // cancel this advertisement.
        initAdvertiseCallback(virtualAdvertisingCallback);

        // Null when Bluetooth is off or the device cannot advertise; failure then goes to the
        // callback.
        bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();

        if (bluetoothLeAdvertiser != null) {
            bluetoothLeAdvertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);
        } else {
            virtualAdvertisingCallback.onStartFailure();
        }
    }

    /**
     * Stop device advertising.
     */
    @Override
    public void stopAdvertising() {
        // Both are needed to cancel. Without them nothing was started through this object, so the
        // call does nothing.
        if (bluetoothLeAdvertiser != null && advertiseCallback != null) {
            bluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
        }
    }
}

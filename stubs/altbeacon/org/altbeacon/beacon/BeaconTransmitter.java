// Stand-in for the Android Beacon Library's org.altbeacon.beacon.BeaconTransmitter (advertises a beacon over BLE).
package org.altbeacon.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

public class BeaconTransmitter {
    private final Context context;
    private final BeaconParser beaconParser;
    private BluetoothLeAdvertiser advertiser;
    private AdvertiseCallback callback;

    public BeaconTransmitter(Context context, BeaconParser beaconParser) {
        this.context = context;
        this.beaconParser = beaconParser;
    }

    /**
     * Without Bluetooth (or LE advertising) the callback gets ADVERTISE_FAILED_FEATURE_UNSUPPORTED.
     */
    public void startAdvertising(Beacon beacon, AdvertiseCallback callback) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            callback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED);
            return;
        }
        this.callback = callback;
        AdvertiseData data = new AdvertiseData.Builder()
                .addManufacturerData(beacon.getManufacturer(), beaconParser.getBeaconAdvertisementData(beacon))
                .build();
        // Mode, power and connectability are fixed here; the library's transmitter keeps them in
        // fields with setters, which default to these same values.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .build();
        advertiser.startAdvertising(settings, data, callback);
    }

    public void stopAdvertising() {
        if (advertiser != null && callback != null) {
            advertiser.stopAdvertising(callback);
        }
        callback = null;
    }
}

package com.prirero.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

/**
 * A BLE device seen while scanning: the device, the service UUID it advertised and its signal
 * strength.
 */
public class RangedBleDevice {

    private final BluetoothDevice bluetoothDevice;
    private final ParcelUuid uuid;
    private final int rssi;

    public RangedBleDevice(BluetoothDevice bluetoothDevice, ParcelUuid uuid, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.uuid = uuid;
        this.rssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public ParcelUuid getUuid() {
        return uuid;
    }

    public int getRssi() {
        return rssi;
    }
}

package com.prirero.android.bluetooth.virtualbeacon;

import androidx.annotation.NonNull;

/**
 * The phone advertising itself as a beacon.
 */
public interface VirtualBeaconEmitter {

    /**
     * The result arrives later through the callback, also when advertising can't start.
     */
    void startAdvertising(@NonNull VirtualAdvertisingCallback virtualAdvertisingCallback);

    void stopAdvertising();

    interface VirtualAdvertisingCallback {
        void onStartSuccess();

        void onStartFailure();
    }
}

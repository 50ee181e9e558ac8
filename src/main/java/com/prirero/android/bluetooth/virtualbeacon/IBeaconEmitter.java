package com.prirero.android.bluetooth.virtualbeacon;

import android.annotation.TargetApi;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.PrireRoApplication;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

/**
 * iBEacon virtual beacon emmiter.
 * This class can create a virtual iBeacon on device, which will be visible in areas range.
 * <p>
 * <b>Important note:</b> this functionality is supported only on API 21+ and some devices.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class IBeaconEmitter implements VirtualBeaconEmitter {

    /** We assume that all iBeacons has set this code to 76. */
    public static final int BEACON_MANUFACTURER = 76;

    /** This is iBeacon layout. */
    public static final String BEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    /** iBeacon transmission power. */
    public static final int BEACON_TX_POWER = -56;

    /** Beacon identifier. */
    private Beacon beacon;

    /** Beacon transmitter. */
    private BeaconTransmitter beaconTransmitter;

    /** Represents parser object for this iBeacon. */
    private BeaconParser beaconParser;

    /** PrireRo application instance. */
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    @VisibleForTesting
    public static IBeaconEmitter newEmptyInstanceForTesting() {
        return new IBeaconEmitter();
    }

    /**
     * IBeacon object constructor using <b>id</b> and <b>uuid</b> parameters.
     * @param id attendee identifier.
     * @param uuid beacon id1.
     */
    public static IBeaconEmitter newInstanceWithIdAndUuid(@NonNull String id, @NonNull String uuid) {
        // @NonNull is only an annotation, so these checks make a null fail here instead of inside
        // the beacon builder.
        if (id == null) {
            throw new RuntimeException("Id is NULL!");
        }

        if (uuid == null) {
            throw new RuntimeException("Uuid is NULL!");
        }

        return new IBeaconEmitter(id, uuid);
    }

    /**
     * IBeacon object constructor using <b>id</b>, <b>uuid</b>, <b>major</b> and <b>minor</b> parameters.
     * @param id attendee identifier.
     * @param uuid beacon <b>id1</b>.
     * @param major part of <b>id2</b>.
     * @param minor part of <b>id2</b>.
     */
    public static IBeaconEmitter newInstanceWithIdUuidMajorAndMinor(@NonNull String id,
                                                                    @NonNull String uuid,
                                                                    @NonNull String major,
                                                                    @NonNull String minor) {
        if (id == null) {
            throw new RuntimeException("Id is NULL!");
        }

        if (uuid == null) {
            throw new RuntimeException("Uuid is NULL!");
        }

        if (major == null) {
            throw new RuntimeException("Major is NULL!");
        }

        if (minor == null) {
            throw new RuntimeException("Minor is NULL!");
        }

        return new IBeaconEmitter(id, uuid, major, minor);
    }

    /**
     * Leaves beacon and parser null. Tests must set them through the setters before
     * startAdvertising.
     */
    private IBeaconEmitter() {}

    @VisibleForTesting
    public IBeaconEmitter(String id, String uuid) {
        // Only id1 is set here; the two 2-byte identifiers of the layout are left unset.
        beacon = new Beacon.Builder()
                .setBluetoothName(id)
                .setId1(uuid)
                .setManufacturer(BEACON_MANUFACTURER)
                .setTxPower(BEACON_TX_POWER)
                .build();

        // The layout requires bytes 2-3 to be 0215, then a 16-byte id1 at 4-19, 2-byte id2 and id3
        // at 20-21 and 22-23, and a 1-byte power value at 24.
        beaconParser = new BeaconParser()
                .setBeaconLayout(BEACON_LAYOUT);
    }

    @VisibleForTesting
    public IBeaconEmitter(String id, String uuid, String major, String minor) {
        // Major and minor go in as id2 and id3, the two 2-byte fields of the layout.
        beacon = new Beacon.Builder()
                .setBluetoothName(id)
                .setId1(uuid)
                .setId2(major)
                .setId3(minor)
                .setManufacturer(BEACON_MANUFACTURER)
                .setTxPower(BEACON_TX_POWER)
                .build();

        beaconParser = new BeaconParser()
                .setBeaconLayout(BEACON_LAYOUT);
    }

    @VisibleForTesting
    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    @VisibleForTesting
    public void setBeaconTransmitter(BeaconTransmitter beaconTransmitter) {
        this.beaconTransmitter = beaconTransmitter;
    }

    @VisibleForTesting
    public void setBeaconParser(BeaconParser beaconParser) {
        this.beaconParser = beaconParser;
    }

    @Override
    public void startAdvertising(@NonNull VirtualAdvertisingCallback virtualAdvertisingCallback) {
        if (virtualAdvertisingCallback == null) {
            throw new RuntimeException("VirtualAdvertisingCallback is NULL!");
        }

        // A new transmitter is made on every start and replaces the old reference, so
        // stopAdvertising reaches only the latest one.
        beaconTransmitter = new BeaconTransmitter(prireRoApplication, beaconParser);
        beaconTransmitter.startAdvertising(beacon, new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                // The error code is dropped; callers only learn that starting failed.
                virtualAdvertisingCallback.onStartFailure();
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                virtualAdvertisingCallback.onStartSuccess();
            }
        });
    }

    @Override
    public void stopAdvertising() {
        // Null until startAdvertising or setBeaconTransmitter runs, so stopping first does
        // nothing.
        if (beaconTransmitter != null) {
            beaconTransmitter.stopAdvertising();
        }
    }
}

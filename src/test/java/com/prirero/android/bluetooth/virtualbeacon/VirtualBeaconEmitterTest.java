/*
 * Two Robolectric tests start BLE advertising through IBeaconEmitter and BleEmitter and record
 * each callback as a string in results. setUp grants the advertise and connect permissions and
 * turns Robolectric's Bluetooth adapter on, so that advertising can start.
 */
package com.prirero.android.bluetooth.virtualbeacon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The phone advertises itself as an iBeacon or as a plain BLE device. */
@RunWith(RobolectricTestRunner.class)
public class VirtualBeaconEmitterTest {

    /**
     * Both emitters advertise under this one UUID.
     */
    private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    private BluetoothAdapter adapter;
    /**
     * Filled by the callback, so "[started]" means exactly one success and no failure.
     */
    private final List<String> results = new ArrayList<>();
    private final VirtualBeaconEmitter.VirtualAdvertisingCallback callback =
            new VirtualBeaconEmitter.VirtualAdvertisingCallback() {
                @Override
                public void onStartSuccess() {
                    results.add("started");
                }

                @Override
                public void onStartFailure() {
                    results.add("failed");
                }
            };

    @Before
    public void setUp() {
        // Both permissions are granted before any emitter is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT);
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // State and enabled flag are both set so the adapter reports itself as on.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void iBeaconAdvertisingStarts() {
        // Id "attendee42", major "1", minor "7".
        IBeaconEmitter emitter = IBeaconEmitter.newInstanceWithIdUuidMajorAndMinor("attendee42", UUID, "1", "7");
        emitter.startAdvertising(callback);
        // Idling lets callbacks delivered through the main looper run before results is read.
        shadowOf(Looper.getMainLooper()).idle();
        emitter.stopAdvertising();
        assertEquals("[started]", results.toString());
    }

    @Test
    public void bleAdvertisingStartsUnderTheShortenedId() {
        BleEmitter.newInstanceWithIdAndUuid("attendee42", UUID).startAdvertising(callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[started]", results.toString());
        // The adapter's name is set from the id: "attendee42" becomes "attendee".
        assertEquals("attendee", adapter.getName());
    }
}

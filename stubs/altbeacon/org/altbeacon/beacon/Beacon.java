// Stand-in for the Android Beacon Library's org.altbeacon.beacon.Beacon (identifiers, power, name, ranging values).
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Beacon {
    private final List<Identifier> identifiers;
    private final int manufacturer;
    private final int txPower;
    private final String bluetoothName;
    private final int rssi;
    private final double distance;

    private Beacon(Builder builder) {
        identifiers = Collections.unmodifiableList(new ArrayList<>(builder.identifiers));
        manufacturer = builder.manufacturer;
        txPower = builder.txPower;
        bluetoothName = builder.bluetoothName;
        rssi = builder.rssi;
        // Free-space estimate from the power at 1 m and the received strength; -1 when either is unknown.
        distance = txPower != 0 && rssi != 0 ? Math.pow(10, (txPower - rssi) / 20.0) : builder.distance;
    }

    /** Null when the beacon has fewer identifiers. */
    public Identifier getIdentifier(int index) {
        // Past the last identifier this stub returns null, whereas the library's Beacon reads the
        // entry straight from its list, so an index past the end throws there.
        return index < identifiers.size() ? identifiers.get(index) : null;
    }

    public List<Identifier> getIdentifiers() {
        return identifiers;
    }

    public Identifier getId1() {
        return getIdentifier(0);
    }

    public Identifier getId2() {
        return getIdentifier(1);
    }

    public Identifier getId3() {
        return getIdentifier(2);
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public int getTxPower() {
        return txPower;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public int getRssi() {
        return rssi;
    }

    /** Estimated distance in metres (of a ranged beacon). */
    public double getDistance() {
        return distance;
    }

    public static class Builder {
        private final List<Identifier> identifiers = new ArrayList<>();
        private int manufacturer;
        private int txPower;
        private String bluetoothName;
        private int rssi;
        private double distance = -1;

        public Builder setId1(String id) {
            return setId(0, id);
        }

        public Builder setId2(String id) {
            return setId(1, id);
        }

        public Builder setId3(String id) {
            return setId(2, id);
        }

        private Builder setId(int index, String id) {
            while (identifiers.size() <= index) {
                identifiers.add(null);
            }
            identifiers.set(index, Identifier.parse(id));
            return this;
        }

        public Builder setManufacturer(int manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder setTxPower(int txPower) {
            this.txPower = txPower;
            return this;
        }

        public Builder setBluetoothName(String bluetoothName) {
            this.bluetoothName = bluetoothName;
            return this;
        }

        public Builder setRssi(int rssi) {
            this.rssi = rssi;
            return this;
        }

        public Beacon build() {
            return new Beacon(this);
        }
    }
}

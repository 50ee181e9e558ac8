// Stand-in for the Android Beacon Library's org.altbeacon.beacon.BeaconParser (beacon layout to advertisement bytes).
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout such as "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24": byte ranges of the manufacturer data
 * (offsets count the 2-byte manufacturer id as bytes 0-1) for the matching prefix (m), each identifier
 * (i) and the power (p).
 */
public class BeaconParser {
    private int matchStart = -1;
    private byte[] matchValue;
    private final List<int[]> identifierRanges = new ArrayList<>();
    private int powerOffset = -1;
    private int length;

    public BeaconParser setBeaconLayout(String layout) {
        identifierRanges.clear();
        for (String term : layout.split(",")) {
            String[] parts = term.trim().split(":", 2);
            String[] rangeAndValue = parts[1].split("=", 2);
            String[] range = rangeAndValue[0].split("-");
            int start = Integer.parseInt(range[0]);
            int end = Integer.parseInt(range[1]);
            switch (parts[0]) {
                case "m":
                    matchStart = start;
                    matchValue = hex(rangeAndValue[1]);
                    break;
                case "i":
                    identifierRanges.add(new int[]{start, end});
                    break;
                case "p":
                    powerOffset = start;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported layout term: " + term);
            }
            length = Math.max(length, end + 1);
        }
        return this;
    }

    /**
     * The manufacturer data of the beacon without the manufacturer id (bytes 2 onwards); identifiers
     * the beacon lacks are zero.
     */
    public byte[] getBeaconAdvertisementData(Beacon beacon) {
        byte[] bytes = new byte[length];
        if (matchValue != null) {
            System.arraycopy(matchValue, 0, bytes, matchStart, matchValue.length);
        }
        for (int i = 0; i < identifierRanges.size(); i++) {
            Identifier identifier = beacon.getIdentifier(i);
            if (identifier == null) {
                continue;
            }
            int[] range = identifierRanges.get(i);
            byte[] value = identifier.toByteArray();
            int size = range[1] - range[0] + 1;
            if (value.length != size) {
                throw new IllegalArgumentException("Identifier " + (i + 1) + " needs " + size + " bytes");
            }
            System.arraycopy(value, 0, bytes, range[0], size);
        }
        if (powerOffset >= 0) {
            bytes[powerOffset] = (byte) beacon.getTxPower();
        }
        byte[] data = new byte[length - 2];
        System.arraycopy(bytes, 2, data, 0, data.length);
        return data;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

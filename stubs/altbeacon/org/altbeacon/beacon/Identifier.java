// Stand-in for the Android Beacon Library's org.altbeacon.beacon.Identifier (one beacon identifier as bytes).
package org.altbeacon.beacon;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * A UUID string gives 16 bytes, a decimal number (0-65535) gives 2 bytes, big-endian.
 */
public class Identifier {
    private final byte[] value;

    private Identifier(byte[] value) {
        this.value = value;
    }

    public static Identifier parse(String text) {
        if (text.contains("-")) {
            UUID uuid = UUID.fromString(text);
            return new Identifier(ByteBuffer.allocate(16)
                    .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array());
        }
        // Any text without a dash must be decimal here, so hex such as a 0x-prefixed value throws
        // NumberFormatException, although the library's parse accepts hex.
        int number = Integer.parseInt(text);
        if (number < 0 || number > 0xFFFF) {
            throw new IllegalArgumentException("Identifier out of range 0-65535: " + text);
        }
        return new Identifier(new byte[]{(byte) (number >> 8), (byte) number});
    }

    public byte[] toByteArray() {
        return value.clone();
    }

    public String toUuidString() {
        if (value.length != 16) {
            throw new UnsupportedOperationException("Only 16-byte identifiers are UUIDs");
        }
        ByteBuffer buffer = ByteBuffer.wrap(value);
        return new UUID(buffer.getLong(), buffer.getLong()).toString();
    }

    public int toInt() {
        int result = 0;
        for (byte b : value) {
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && Arrays.equals(value, ((Identifier) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return value.length == 16 ? toUuidString() : String.valueOf(toInt());
    }
}

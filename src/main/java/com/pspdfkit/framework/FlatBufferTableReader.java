package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class FlatBufferTableReader extends FlatBufferTable {
    public FlatBufferTableReader init(int position, ByteBuffer buffer) {
        this.position = position;
        this.buffer = buffer;
        return this;
    }

    /** Reads the unsigned 32-bit value at the current position. */
    public long getValue() {
        // Masking keeps all 32 bits unsigned, so an int of -1 reads as 4294967295.
        return ((long) this.buffer.getInt(this.position + 0)) & 4294967295L;
    }
}

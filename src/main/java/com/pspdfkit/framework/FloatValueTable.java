/*
 * Reads one float at the stored position of a byte buffer; init must set buffer and position
 * before getFloatValue.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class FloatValueTable extends FlatBufferTable {

    public FloatValueTable init(int position, ByteBuffer buffer) {
        this.position = position;
        this.buffer = buffer;
        return this;
    }

    public float getFloatValue() {
        return this.buffer.getFloat(this.position + 0);
    }
}

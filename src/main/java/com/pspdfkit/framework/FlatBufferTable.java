package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/**
 * A table or struct read in place from a FlatBuffers buffer the native core hands over: the
 * buffer and the table's start position in it. Subclasses read their fields relative to the
 * position.
 */
public abstract class FlatBufferTable {

    protected int position;
    protected ByteBuffer buffer;

    public int getPosition() {
        return position;
    }

    public ByteBuffer getByteBuffer() {
        return buffer;
    }
}

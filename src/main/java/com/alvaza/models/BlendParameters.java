/*
 * An immutable pair of blend mode and factor with an 8-byte binary form. marshall writes the int
 * mode and then the float factor in ByteBuffer's default big-endian order, and unmarshall reads
 * them back starting at any offset.
 */
package com.alvaza.models;

import java.nio.ByteBuffer;

/** Blend mode of a media layer over the layers below, with its strength (0..1). */
public class BlendParameters {
    private final int mode;
    private final float factor;

    public BlendParameters(int mode, float factor) {
        this.mode = mode;
        this.factor = factor;
    }

    public int getMode() {
        return mode;
    }

    public float getFactor() {
        return factor;
    }

    public byte[] marshall() {
        return ByteBuffer.allocate(8).putInt(mode).putFloat(factor).array();
    }

    public static BlendParameters unmarshall(byte[] data, int offset, int length) {
        // Needs at least 8 bytes from the offset; fewer make ByteBuffer throw
        // BufferUnderflowException.
        ByteBuffer b = ByteBuffer.wrap(data, offset, length);
        return new BlendParameters(b.getInt(), b.getFloat());
    }

    @Override
    public String toString() {
        return "BlendParameters{" + mode + "," + factor + "}";
    }
}

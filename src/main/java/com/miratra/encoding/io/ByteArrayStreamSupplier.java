/*
 * Hands out a fresh stream over the same byte array each time openStream is called, starting at a
 * fixed offset.
 */
package com.miratra.encoding.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

import nortania.Assertions;

public final class ByteArrayStreamSupplier implements InputStreamSupplier {

    private final byte[] bytes;
    private final int offset;

    public ByteArrayStreamSupplier(@NotNull byte[] bytes) {
        this(bytes, 0);
    }

    /**
     * The array is stored, not copied, so later changes to it show in streams opened afterwards;
     * an offset equal to the array length yields an empty stream.
     */
    public ByteArrayStreamSupplier(@NotNull byte[] bytes, int offset) {
        Assertions.assertTrue(offset >= 0);
        Assertions.assertTrue(offset <= bytes.length);
        this.bytes = bytes;
        this.offset = offset;
    }

    @Override
    @NotNull
    public InputStream openStream() {
        return new ByteArrayInputStream(bytes, offset, bytes.length - offset);
    }
}

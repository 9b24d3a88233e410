/*
 * Supplies a stream to read; CharsetWriters.encode closes the stream it gets.
 */
package com.miratra.encoding.io;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public interface InputStreamSupplier {

    @NotNull InputStream openStream() throws IOException;
}

/*
 * Creates a Writer that encodes characters onto the given output stream.
 */
package com.miratra.encoding.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

public interface WriterFactory {

    @NotNull Writer createWriter(@NotNull OutputStream outputStream) throws IOException;

}

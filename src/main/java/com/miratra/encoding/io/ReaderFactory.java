/*
 * Makes a Reader from an input stream; ErrorHandlerProvider combines it with WriterFactory to read
 * and write text.
 */
package com.miratra.encoding.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

public interface ReaderFactory {

    @NotNull Reader createReader(@NotNull InputStream inputStream) throws IOException;
}

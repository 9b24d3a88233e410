package com.miratra.encoding.io;

import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes a text and knows the handler for its coding errors.
 */
public interface ErrorHandlerProvider extends ReaderFactory, WriterFactory {

    @Nullable CodingErrorHandler getErrorHandler();
}

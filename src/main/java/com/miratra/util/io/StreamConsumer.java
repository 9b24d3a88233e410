package com.miratra.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an opened stream and returns what it made of it.
 */
@FunctionalInterface
public interface StreamConsumer {

    Object consume(InputStream stream) throws IOException;
}

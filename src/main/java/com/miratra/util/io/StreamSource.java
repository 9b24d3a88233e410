package com.miratra.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Something that can be opened as a stream: the stream is opened for the consumer and closed afterwards.
 */
public interface StreamSource {

    Object readWith(@NotNull StreamConsumer consumer) throws IOException;

    static @NotNull StreamSource of(@NotNull Path path) {
        return consumer -> {
            try (InputStream stream = Files.newInputStream(path)) {
                return consumer.consume(stream);
            }
        };
    }
}

package com.miratra.process.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the output of an external process ({@link ProcessRunner}) line by line, without the line ends.
 */
public abstract class LineHandler {

    protected abstract void onLine(String line);

    /**
     * Passes each line of the stream to {@link #onLine} until the stream ends.
     */
    void readLines(@NotNull InputStream stream, @NotNull Charset charset) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                onLine(line);
            }
        }
    }
}

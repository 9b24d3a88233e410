/*
 * Checked exception base for stream errors; the Throwable constructor reuses the cause's message,
 * and the two-argument one chains only another StreamException.
 */
package com.miratra.encoding.io;

import org.jetbrains.annotations.Nullable;

public class StreamException extends Exception {

    public StreamException(String message) {
        super(message);
    }

    public StreamException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public StreamException(String message, @Nullable StreamException cause) {
        super(message, cause);
    }
}

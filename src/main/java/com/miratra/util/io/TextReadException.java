/*
 * Wraps a cause and reuses its message as its own.
 */
package com.miratra.util.io;

public class TextReadException extends Exception {

    public TextReadException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}

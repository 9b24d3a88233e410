package com.miratra.encoding.io;

/**
 * Handles the coding errors of a text's charset; handed on with the reader and writer factories.
 */
public interface CodingErrorHandler {
}

/*
 * Checked StreamException subtype whose message is always "Cancelled".
 */
package com.miratra.encoding.io;

public class CancelledException extends StreamException {

    public CancelledException() {
        super("Cancelled");
    }
}

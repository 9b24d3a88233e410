/*
 * An IOException whose message names the byte limit that was passed.
 */
package com.miratra.util.io;

import java.io.IOException;

public class SizeLimitExceededException extends IOException {

    public SizeLimitExceededException(long limit) {
        super("Size limit of " + limit + " bytes exceeded");
    }
}

/*
 * Takes an input stream to consume; any IOException goes to the caller.
 */
package com.miratra.encoding.io;

import java.io.IOException;
import java.io.InputStream;

public interface StreamCopier {

    void copy(InputStream inputStream) throws IOException;
}

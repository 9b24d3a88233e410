/*
 * A stream copier whose running copy can be stopped by calling cancel.
 */
package com.miratra.encoding.io;

public interface CancellableStreamCopier extends StreamCopier {

    void cancel();
}

/*
 * Input stream for one zip entry that also owns the ZipFile it came from, so closing it closes
 * both.
 */
package nortania;

import java.io.FilterInputStream;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.commons.compress.archivers.zip.ZipFile;

class ZipEntryStream extends FilterInputStream {
    final ZipFile zipFile;
    final ZipEntrySource owner;

    ZipEntryStream(ZipEntrySource owner, InputStream in, ZipFile zipFile) {
        super(in);
        this.owner = owner;
        this.zipFile = zipFile;
    }

    @Override
    @SneakyThrows
    public void close() {
        // The zip file is closed even when closing the entry stream throws.
        try {
            super.close();
        } finally {
            zipFile.close();
        }
    }
}

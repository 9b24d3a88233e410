/*
 * MIME parser that reads a message and discards every part; EmlFile.isValid uses it to test that a
 * file parses at all.
 */
package nortania;

import java.io.InputStream;

class EmlHeaderReader extends MimeAttachmentParser {
    @Override
    protected void handlePart(final String entryName, final String contentType, final String disposition, final InputStream stream) {}
}

/*
 * MIME part handler that turns each part into a listing entry of an ArchiveIndex, with the part's
 * measured size and the eml file's modification time.
 */
package nortania;

import java.io.InputStream;

import com.miratra.encoding.io.CharsetWriters;

class EmlPartHandler extends UniqueAttachmentSaver {
    final EmlFile owner;
    final ArchiveIndex index;
    final long modified;

    EmlPartHandler(final EmlFile owner, final ArchiveIndex index, final long modified) {
        this.owner = owner;
        this.index = index;
        this.modified = modified;
    }

    @Override
    protected void saveAttachment(final String entryName, final String contentType, final InputStream stream) {
        // The part stream is read through to count its bytes, so building the listing reads the
        // whole message.
        final long size = CharsetWriters.readSize(stream);
        // Each part becomes a non-directory entry at the archive root level named by the part
        // name.
        index.addEntry(RemotePath.of(entryName), false, this.modified, size, "");
    }
}

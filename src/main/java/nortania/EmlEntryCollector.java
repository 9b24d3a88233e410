/*
 * MIME part handler for moving parts out of an eml file: each part whose name is among the
 * requested names is passed as a stream to the FileCopier2, and an ABORT from it stops parsing.
 */
package nortania;

import java.io.InputStream;
import java.util.Set;

import lombok.SneakyThrows;

class EmlEntryCollector extends UniqueAttachmentSaver {
    final EmlFile owner;
    final Set names;
    final FileCopier2 visitor;

    EmlEntryCollector(final EmlFile owner, final Set names, final FileCopier2 visitor) {
        this.owner = owner;
        this.names = names;
        this.visitor = visitor;
    }

    @Override
    @SneakyThrows
    protected void saveAttachment(final String entryName, final String contentType, final InputStream stream) {
        if (this.names.contains(entryName)) {
            final RemotePath remotePath = RemotePath.of(entryName);
            // The part has no file on disk, its size is unknown (-1) and there are no attributes.
            UserChoice result = visitor.processStream(stream, remotePath, null, -1L, null);
            // SneakyThrows lets this checked exception escape the overridden method;
            // EmlFile.moveTo catches it.
            if (result == UserChoice.ABORT) {
                throw new StopParsingException();
            }

        }
    }
}

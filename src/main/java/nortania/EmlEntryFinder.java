/*
 * MIME part handler that finds the first part whose name equals the owning EmlEntry's name, stores
 * its stream in the holder and stops parsing.
 */
package nortania;

import java.io.InputStream;

import lombok.SneakyThrows;

class EmlEntryFinder extends UniqueAttachmentSaver {
    final EmlEntry owner;
    final ErrorHolder holder;

    EmlEntryFinder(final EmlEntry owner, final ErrorHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    @SneakyThrows
    protected void saveAttachment(final String entryName, final String contentType, final InputStream is) {
        if (this.owner.entryName.equals(entryName)) {
            this.holder.set(is);
            // Stopping here keeps the parser positioned inside the matching part, so the stored
            // stream still yields its content.
            throw new StopParsingException();
        }

    }
}

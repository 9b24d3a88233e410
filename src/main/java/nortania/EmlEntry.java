/*
 * Copy strategy for one MIME part of an eml file. openStream reparses the whole file with
 * EmlEntryFinder until the part with this name is met and returns that part's stream, keeping the
 * underlying file stream open in a field until close is called. copyTo and getSize use the listing
 * entry this object was created with.
 */
package nortania;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.james.mime4j.MimeException;
import org.jetbrains.annotations.NotNull;

import com.miratra.encoding.io.CharsetWriters;

class EmlEntry extends CopyStrategy {
    final EmlFile owner;

    final String entryName;

    /**
     * The open file stream behind the part stream last returned; null when nothing is open.
     */
    private InputStream is;
    final FileEntry2 entry;

    EmlEntry(final EmlFile owner, final String entryName, final FileEntry2 entry) {
        this.owner = owner;
        this.entryName = entryName;
        this.entry = entry;
    }

    @Override
    public String getName() {
        return this.entryName;
    }

    @NotNull
    @Override
    public InputStream openStream() throws IOException {
        // Every call opens and parses the eml file from its start.
        InputStream is = Files.newInputStream(this.owner.path);

        try {
            final ErrorHolder holder = new ErrorHolder();

            try {
                // EmlEntryFinder stores the matching part stream in the holder and throws
                // StopParsingException to end parsing at that point.
                new EmlEntryFinder(this, holder).parse(is);
            } catch (final StopParsingException ignored) {
                // keep the file open while the returned part stream is in use
                this.is = is;
                return (InputStream) holder.get();
            } catch (final MimeException e) {
                throw new IOException("Failed to parse file " + owner.path, e);
            }

            // Parsing ran to the end without stopping, so no part has this name.
            throw new IOException("Failed to parse file " + this.owner.path + ": entry not found " + this.entryName);
        } finally {
            // The file stream is closed on every failure path and kept only when a part stream was
            // handed out.
            if (this.is == null) {
                is.close();
            }
        }
    }

    @Override
    public void copyTo(@NotNull final Path file, final boolean useTemporary, @NotNull final FileOperations fileOperations, @NotNull final ProgressMonitor progressMonitor, @NotNull final Cancellation cancellation) throws IOException {
        super.extractEntry(file, useTemporary, this.entry, fileOperations, progressMonitor, cancellation);
    }

    @Override
    public long getSize() {
        // Taken from the listing entry; FileEntry2 reports -1 when its size was never set.
        return this.entry.getSize();
    }

    @Override
    public void close() {
        // The field is reset to null, so a second close does nothing.
        if (this.is != null) {
            CharsetWriters.closeQuietly((Closeable) this.is);
            this.is = null;
        }
    }
}

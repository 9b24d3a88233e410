/*
 * Presents an eml file as a flat archive whose entries are its MIME parts. scanTree parses the
 * file once with EmlPartHandler into an ArchiveIndex and caches it; wrapEntry hands out EmlEntry
 * objects that reparse the file to read one part; moveTo reparses it with EmlEntryCollector to
 * pass the selected parts to a FileCopier2. isValid only checks that the file parses as MIME.
 */
package nortania;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.james.mime4j.MimeException;
import org.jetbrains.annotations.NotNull;

final class EmlFile extends PathFile {
    private final static Logger logger = LoggerFactory.getLogger("filesystem.eml");
    /**
     * Cached listing index, null until scanTree succeeds; moveTo throws while it is null.
     */
    private ArchiveIndex parsed;

    public static ArchiveItem createEml(final Path emlFile) {
        return new EmlFile(emlFile);
    }

    /**
     * Parses with EmlHeaderReader, which ignores every part; any IOException or MimeException
     * makes the file invalid and is logged at info level.
     */
    public static boolean isValid(@NotNull final Path emlFile) {
        try (InputStream is = new BufferedInputStream(Files.newInputStream(emlFile))) {
            new EmlHeaderReader().parse(is);
            return true;
        } catch (final IOException | MimeException e) {
            logger.info("Failed to read '" + emlFile + "'");
            return false;
        }
    }

    private EmlFile(final Path file) {
        super(file, RemotePath.ROOT);
    }

    @NotNull
    @Override
    public synchronized ArchiveListing scanTree() {
        if (parsed == null) {
            try {
                final ArchiveIndex index = new ArchiveIndex();
                // The eml file's own modification time is used as the time of every part.
                final long modified = Files.getLastModifiedTime(path).toMillis();
                try (InputStream is = Files.newInputStream(path)) {
                    new EmlPartHandler(this, index, modified).parse(is);
                }

                index.addFile(path);
                parsed = index;
            } catch (final IOException | MimeException e) {
                logger.error("Could not read eml file " + path);
                // The cache stays null on failure, so the next call parses again.
                return new ArchiveListing(Collections.emptyList(), null);
            }
        }

        return parsed.findEntry(RemotePath.ROOT, takePendingName());
    }

    @NotNull
    @Override
    public CopyStrategy wrapEntry(final FileEntry2 entry) {
        final String entryName = entry.getName();
        return new EmlEntry(this, entryName, entry);
    }

    @Override
    public ArchiveItem forEntry(FileEntry2 name) {
        throw new UnsupportedOperationException();
    }

    @NotNull
    @Override
    public ItemLookup newView() {
        return new EmlRootFolder(this, path, fileName);
    }

    @Override
    public boolean moveTo(final Set entries, final Path destination, final FileOperations fileOperations, final ProgressMonitor progressMonitor, final Cancellation cancellation, final CopyErrorHandler errorHandler) throws IOException {
        if (parsed == null) {
            throw new IllegalValueException();
        }

        // Duplicate names among the entries collapse to one in this set.
        final Set<String> names = new HashSet<>();
        for (final FileEntry2 entry : (Set<FileEntry2>) entries) {
            names.add(entry.getName());
        }

        // An empty entry set returns false without opening the file.
        if (names.isEmpty()) {
            return false;
        }

        final FileCopier2 visitor = new FileCopier2(destination, fileOperations, progressMonitor, cancellation, errorHandler);
        // The progress total is the number of entries passed in, not the size of the name set.
        visitor.onProgress(0, entries.size());
        try (final InputStream stream = Files.newInputStream(path)) {
            new EmlEntryCollector(this, names, visitor).parse(stream);
        } catch (final StopParsingException ignored) {
            // An ABORT from the copier ends the move here, still reporting true as a normal end
            // does.
            return true;
        } catch (final MimeException e) {
            throw new IOException("Unsupported file structure", e);
        }

        return true;
    }
}

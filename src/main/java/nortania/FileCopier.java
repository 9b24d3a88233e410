package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileCopier {
    private final static Logger logger = LoggerFactory.getLogger("copy.helper");

    /**
     * Writes the stream into tempFile and discards the partial file on cancellation or on any
     * exception. Progress is reported only for a known size above 1 and is capped at size.
     * Example: with size 100, after 150 bytes it reports 100 of 100.
     */
    public static void copyStream(@NotNull final InputStream inputStream, final long size, @NotNull final Path tempFile, @NotNull final FileOperations fileOperations, @NotNull final ProgressMonitor progressMonitor, @NotNull final Cancellation cancellation) throws IOException {
        boolean success = false;
        try (OutputStream os = fileOperations.createOutput(tempFile, size)) {
            // 1 MiB read buffer.
            final byte[] buffer = new byte[1048576];
            long bytes = 0L;

            // read never returns 0 for a non-empty buffer, so the loop runs until end of stream
            // (-1).
            for (int read = inputStream.read(buffer); read > 0; read = inputStream.read(buffer)) {
                if (cancellation.isCancelled()) {
                    fileOperations.discard(tempFile);
                    throw new ArchiveException();
                }

                os.write(buffer, 0, read);
                bytes += (long)read;
                if (size > 1L) {
                    progressMonitor.setProgress(Math.min(size, bytes), size);
                }
            }

            success = true;
        } finally {
            if (!success) { 
                fileOperations.discard(tempFile);
            }
        }
    }

    /**
     * Symbolic links are copied as links and not followed, and special files are skipped. A
     * SizedCopyVisitor gets the path and opens the file itself; any other visitor gets an opened
     * stream. Returns OK, SKIP or ABORT.
     */
    public static UserChoice copyEntry(final Path path, final RemotePath remotePath, @Nullable final BasicFileAttributes attrs, final CopyVisitor visitor, final CopyErrorHandler errorHandler) {
            if (Files.isSymbolicLink(path)) {
                final Path link;
                try {
                    link = Files.readSymbolicLink(path);
                } catch (final IOException e) {
                    LocalFileSystem.LOG.warn("Could not read " + path, e);
                    return errorHandler.shouldSkipException(path, e) ? UserChoice.SKIP : UserChoice.ABORT;
                }

                return visitor.copyLink(remotePath, link, attrs, path) ? UserChoice.OK : UserChoice.ABORT;
            }

            if (attrs != null && attrs.isOther()) {
                // neither a file nor a directory (such as a FIFO): left out, ItemCounter.reportOthers tells of it
                return UserChoice.SKIP;
            }

            // -1 marks an unknown size when no attributes were read.
            final long size = attrs != null ? attrs.size() : -1L;
            if (visitor instanceof SizedCopyVisitor) {
                return ((SizedCopyVisitor)visitor).visitSized(path, remotePath, path, size, attrs);
            }
            try (InputStream is = Files.newInputStream(path)) {
                return visitor.processStream(is, remotePath, path, size, attrs);
            } catch (final IOException e) {
                LocalFileSystem.LOG.warn("Could not read " + path, e);
                return errorHandler.shouldSkipException(path, e) ? UserChoice.SKIP : UserChoice.ABORT;
            }
    }

    /**
     * Copies only. copyFilesTo adds a FileDeleter, so FilteredCopyVisitor also calls tryDelete on
     * each file copied OK and on each directory it enters.
     */
    public static boolean copyFiles(final Set entries, @Nullable final RemotePath remotePath, final CopyVisitor visitor, final Cancellation cancellation, final CopyErrorHandler errorHandler) {
        return copyFilesImpl(entries, remotePath, visitor, (FileDeleter)null, cancellation, errorHandler);
     }

    public static boolean copyFilesTo(final Set entries, @Nullable final RemotePath remotePath, final CopyVisitor visitor, final FileOperations fileOperations, final Cancellation cancellation, final CopyErrorHandler errorHandler) {
        return copyFilesImpl(entries, remotePath, visitor, new FileDeleter(fileOperations), cancellation, errorHandler);
     }

    private static boolean copyFilesImpl(final Set entries, @Nullable final RemotePath remotePath, final CopyVisitor visitor, @Nullable final FileDeleter fileDeleter, final Cancellation cancellation, final CopyErrorHandler errorHandler) {
        logger.info("Searching files to copy");
        // null means counting was cancelled, so nothing is copied.
        final ItemCounter itemCounter = ItemCounter.count(entries, cancellation, false);
        if (itemCounter == null) {
            return false;
        }
        visitor.onProgress(itemCounter.getTotal(), itemCounter.getCount());
        final boolean copied = itemCounter.walk(new FilteredCopyVisitor(remotePath, visitor, errorHandler, fileDeleter), cancellation);
        if (copied) {
            // Skipped special files are reported only after a complete walk.
            itemCounter.reportOthers(errorHandler);
        }
        return copied;
     }
}

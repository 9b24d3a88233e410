/*
 * Extracts one archive entry by running 7z "x" into a working directory and then moving the
 * extracted file to the requested target. The 7z executable path and process settings come from
 * the archive's shared ArchiveInfo, and extractTo is the override hook that does the work.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.encoding.io.StreamException;

class ArchiveEntryExtractor extends ExtractionBase {
    final Path directory;
    final SevenZipArchive archive;

    ArchiveEntryExtractor(SevenZipArchive archive, RemotePath fileName, FileEntry2 entry, Path file, FileOperations fileOps, Path directory) {
        super(fileName, entry, file, fileOps);
        this.archive = archive;
        this.directory = directory;
    }

    @Override
    protected void extractTo(Path toFile, RemotePath remotePath) throws IOException {
        var command = new SevenZipCommand(archive.info.archivePath, "x", archive.info.settings);
        command.addArgument("-aos");
        command.addArgument("-o" + directory.toString());
        command.addArgument(archive.path.toString());
        // "--" ends switch parsing, so an entry path that starts with '-' is still read as a name.
        command.addArgument("--");
        command.addArgument(remotePath.getPath());

        try {
            command.execute();
        } catch (StreamException e) {
            throw new IOException(e.getMessage(), e);
        }
        Files.move(resolveInside(directory, remotePath.getPath()), toFile);
    }

    /**
     * Rejects names whose ".." segments climb out of base: with base /tmp/a, "../b" normalizes to
     * /tmp/b, which does not start with /tmp/a, so an IOException is thrown.
     */
    private static Path resolveInside(Path base, String name) throws IOException {
        Path root = base.toAbsolutePath().normalize();
        if (!root.resolve(name).normalize().startsWith(root)) {
            throw new IOException("Entry " + name + " is outside of " + base);
        }
        return base.resolve(name);
    }
}

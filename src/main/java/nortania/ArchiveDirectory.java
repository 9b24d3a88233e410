/*
 * Directory entry inside an archive; child folders become ZipSource items that reuse this
 * archive's file path and entry collection.
 */
package nortania;

import java.nio.file.Path;

class ArchiveDirectory extends DirectoryEntry {
    final ZipSource archive;

    ArchiveDirectory(ZipSource archive, Path file, RemotePath path) {
        super(file, path);
        this.archive = archive;
    }

    /**
     * Builds the child item under this object's monitor, passing the same entries reference
     * instead of rereading the archive.
     */
    @Override
    protected ArchiveItem folderFor(RemotePath child) {
        synchronized (this) {
            return new ZipSource(this.archive.path, child, this.archive.entries);
        }
    }
}

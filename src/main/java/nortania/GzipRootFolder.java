/*
 * Root folder view of a gzip archive. Any path looked up inside it resolves to the owning
 * GzipFileSystem, provided the path is present.
 */
package nortania;

import java.nio.file.Path;

class GzipRootFolder extends DirectoryEntry {
    final GzipFileSystem owner;

    GzipRootFolder(GzipFileSystem owner, Path path, RemotePath fileName) {
        super(path, fileName);
        this.owner = owner;
    }

    @Override
    protected ArchiveItem folderFor(RemotePath fileName) {
        Assertions.assertNotNull(fileName.getPath());
        return owner;
    }
}

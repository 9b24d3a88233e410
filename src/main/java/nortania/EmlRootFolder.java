/*
 * Folder view of an eml file whose only folder is the file's root, which resolves to the owning
 * EmlFile.
 */
package nortania;

import java.nio.file.Path;

class EmlRootFolder extends DirectoryEntry {
    final EmlFile owner;

    EmlRootFolder(final EmlFile owner, final Path root, final RemotePath remotePath) {
        super(root, remotePath);
        this.owner = owner;
    }

    @Override
    protected ArchiveItem folderFor(final RemotePath remotePath) {
        // Parts form a flat list, so any folder path other than the root fails this assertion.
        Assertions.assertTrue(remotePath.isRoot());

        return this.owner;
    }
}

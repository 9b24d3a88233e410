/*
 * Directory view over a SevenZipArchive that builds, for a given remote path, a new
 * SevenZipArchive sharing the same archive file and ArchiveInfo.
 */
package nortania;

import java.nio.file.Path;

class ArchiveFolder extends DirectoryEntry {
    final SevenZipArchive archive;

    ArchiveFolder(SevenZipArchive archive, Path path, RemotePath root) {
        super(path, root);
        this.archive = archive;
    }

    @Override
    protected ArchiveItem folderFor(RemotePath root) {
        SevenZipArchive path;
        // Holds the source archive's lock while its path and info are copied into the new
        // instance.
        synchronized(archive) {
            path = new SevenZipArchive(archive.path, root, archive.info);
        }
        return path;
    }
}

/*
 * Holds the state that every SevenZipArchive view of one archive shares: the parsed index, the hex
 * SHA-1 of the listing output, the 7z executable path, file operations and process settings.
 */
package nortania;

import java.nio.file.Path;
import java.util.function.Supplier;

final class ArchiveInfo {
    public final ArchiveIndex index;
    public final String hash;
    /**
     * Holds the 7z executable's path, which openArchive sets from sevenZipPath, not the archive's
     * path.
     */
    public final String archivePath;
    public final FileOperations fileOps;
    private final Supplier tempDirSource;
    public final ProcessSettings settings;

    public ArchiveInfo(ArchiveIndex index, String hash, String archivePath, FileOperations fileOps, Supplier tempDirSupplier, ProcessSettings settings) {
        this.index = index;
        this.hash = hash;
        this.archivePath = archivePath;
        this.fileOps = fileOps;
        tempDirSource = tempDirSupplier;
        this.settings = settings;
    }

    /**
     * Asks the supplier on each call, so the result is never cached here.
     */
    public Path getTempDir(){
        return (Path)tempDirSource.get();
    }
}

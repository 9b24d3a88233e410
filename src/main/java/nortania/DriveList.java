package nortania;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The drives (volumes) to offer in the path popups, with their free space.
 */
final class DriveList {

    private DriveList() {
    }

    /**
     * Return the file system roots and, on macOS, the mounted volumes below /Volumes.
     */
    @NotNull
    static List<FileStoreInfo> getDrives() {
        List<FileStoreInfo> drives = new ArrayList<>();
        for (Path root : FileSystems.getDefault().getRootDirectories()) {
            FileStoreInfo info = new FileStoreInfo(root);
            info.loadFileStore();
            drives.add(info);
        }
        if (Platform.isMac()) {
            Path volumes = Paths.get("/Volumes");
            if (Files.isDirectory(volumes)) {
                try {
                    Files.walkFileTree(volumes, EnumSet.noneOf(FileVisitOption.class), 2,
                        new DirectoryScanner(volumes, drives));
                }
                catch (IOException e) {
                    LocalFileSystem.LOG.warn("Failed to list " + volumes);
                }
            }
        }
        return drives;
    }
}

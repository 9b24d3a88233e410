/*
 * A popup row for a storage drive. It shows the drive root followed by the store name in the popup
 * style, gives the free-space percentage as its detail text, and yields the drive's path for
 * navigation.
 */
package nortania;

import java.nio.file.Path;

final class DriveItem extends PathItem2 {

    private final FileStoreInfo drive;

    public DriveItem(FileStoreInfo drive) {
        this.drive = drive;
    }

    @Override
    protected void render(CellWriter e) {
        String path;
        String name;

        path = drive.getPath().toString();
        // On Windows, a three-character root such as C:\ is shown as C: without the trailing
        // backslash.
        if (Platform.isWindows() && path.length() == 3 && path.endsWith(":\\")) {
            path = path.substring(0, 2);
        }
        e.write(path);

        name = drive.getStoreName();
        if (name != null) {
            e.write(" " + name, ListPopup.getStyle());
        }
    }

    @Override
    public Path getPath(RecentPaths rp) {
        Path path = drive.getPath();
        if (Platform.isWindows()) {
            // On Windows, the drive root is passed through RecentPaths.resolveRoot instead of
            // being returned as is.
            return rp.resolveRoot(path);
        }
        return path;
    }

    @Override
    protected void renderDetail(CellWriter e) {
        e.write(drive.getFreePercent() + "% free", ListPopup.getStyle());
    }

}

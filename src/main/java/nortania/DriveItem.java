package nortania;

import java.nio.file.Path;

final class DriveItem extends PathItem2 {

    private final FileStoreInfo drive;

    public DriveItem(FileStoreInfo drive) {
        this.drive = drive;
    }

    @Override
    protected void fillLabel(CellWriter e) {
        String path;
        String name;

        path = drive.getPath().toString();
        if (Platform.isWindows() && path.length() == 3 && path.endsWith(":\\")) {
            path = path.substring(0, 2);
        }
        e.append(path);

        name = drive.getStoreName();
        if (name != null) {
            e.append(" " + name, ListPopup.getDimColor());
        }
    }

    @Override
    public Path getPath(RecentPaths rp) {
        Path path = drive.getPath();
        if (Platform.isWindows()) {
            return rp.resolveRoot(path);
        }
        return path;
    }

    @Override
    protected void fillDetail(CellWriter e) {
        e.append(drive.getFreePercent() + "% free", ListPopup.getDimColor());
    }

}

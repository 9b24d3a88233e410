/*
 * Holds immutable metadata for one remote directory entry, with permissions kept as a string and
 * size and modification time as raw longs.
 */
package nortania;

public final class RemoteFileInfo {

    public final boolean directory;
    public final boolean symbolicLink;
    public final String permissions;
    public final String name;
    public final long size;
    public final long modifiedTime;

    public RemoteFileInfo(String name, long modifiedTime, long size,
                          boolean directory, boolean symbolicLink, String permissions) {
        this.name = name;
        this.modifiedTime = modifiedTime;
        this.size = size;
        this.directory = directory;
        this.symbolicLink = symbolicLink;
        this.permissions = permissions;
    }
}

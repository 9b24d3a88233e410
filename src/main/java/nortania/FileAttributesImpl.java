/*
 * Presents one fixed time and a set of Unix mode bits through the PosixFileAttributes interface:
 * that time answers for modification, access and creation alike, the bits become permissions via
 * PosixPermissions.fromBits, and every instance claims to be a regular file with size -1 and null
 * owner, group and key.
 */
package nortania;

import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.util.Set;

/**
 * Attributes of a file that is not local (an archive entry, a remote file): its time and Unix mode.
 */
final class FileAttributesImpl implements PosixFileAttributes {

    private final FileTime modified;
    private final int mode;

    FileAttributesImpl(long modifiedMillis, int mode) {
        // The time is given in milliseconds since the epoch and is converted once, so every time
        // getter returns this same FileTime.
        this.modified = FileTime.fromMillis(modifiedMillis);
        this.mode = mode;
    }

    @Override
    public Set<PosixFilePermission> permissions() {
        return PosixPermissions.fromBits(mode);
    }

    @Override
    public UserPrincipal owner() {
        return null;
    }

    @Override
    public GroupPrincipal group() {
        return null;
    }

    @Override
    public FileTime lastModifiedTime() {
        return modified;
    }

    @Override
    public FileTime lastAccessTime() {
        return modified;
    }

    @Override
    public FileTime creationTime() {
        return modified;
    }

    @Override
    public boolean isRegularFile() {
        return true;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isSymbolicLink() {
        return false;
    }

    @Override
    public boolean isOther() {
        return false;
    }

    @Override
    public long size() {
        // -1 stands for a size these attributes do not carry.
        return -1L;
    }

    @Override
    public Object fileKey() {
        return null;
    }
}

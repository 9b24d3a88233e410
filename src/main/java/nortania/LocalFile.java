/*
 * Acts as a copy source backed by one local file, giving its name, size, a stream or a seekable
 * channel. copyTo recreates symbolic links as links, streams regular content through
 * FileCopier.copyStream, then applies POSIX permissions and, if asked, the modification time.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalFile extends CopyStrategy {

    private final Path path;

    LocalFile(@NotNull Path path) {
        this.path = path;
    }

    @Override
    public String getName() {
        return path.getFileName().toString();
    }

    @NotNull
    @Override
    public InputStream openStream() throws IOException {
        InputStream stream = Files.newInputStream(path);
        return stream;
    }

    @Nullable
    @Override
    public SeekableByteChannel openChannel() throws IOException {
        return Files.newByteChannel(path, StandardOpenOption.READ);
    }

    @Override
    public void copyTo(@NotNull Path destination,
                       boolean ignoreExceptions,
                       @NotNull FileOperations attrSetter, @NotNull ProgressMonitor monitor, @NotNull Cancellation cancel)
            throws IOException {
        // Links are recreated pointing at the same target, and no permissions or times are applied
        // to them.
        if(Files.isSymbolicLink(path)) {
            attrSetter.createLink(destination, Files.readSymbolicLink(path));
            return;
        }
        Set<PosixFilePermission> permissions = null;
        try {
            permissions = Files.getPosixFilePermissions(path, LinkOption.NOFOLLOW_LINKS);
        } catch(UnsupportedOperationException e) {}
        try (InputStream stream = openStream()) {
            FileCopier.copyStream(stream, getSize(), destination, attrSetter, monitor, cancel);
        }
        if (permissions != null) {
            attrSetter.setPosixPermissions(destination, permissions);
        }
        // When the flag is true the source's modification time is set after the content is
        // written, so the write cannot overwrite it.
        if (ignoreExceptions) {
            FileTime lastAccessTime = Files.getLastModifiedTime(path, LinkOption.NOFOLLOW_LINKS);
            attrSetter.setLastModifiedTime(destination, lastAccessTime);
        }
    }

    @Override
    public long getSize() {
        try {
            return Files.size(path);
        } catch (IOException e) {
            // An unreadable size reports 0, which copyStream then receives as the expected total.
            return 0;
        }
    }
}

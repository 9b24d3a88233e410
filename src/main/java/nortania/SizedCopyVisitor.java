/*
 * CopyVisitor that also receives the target file for each entry together with its size, for copies
 * where the target location is known per entry.
 */
package nortania;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SizedCopyVisitor extends CopyVisitor {

    @NotNull UserChoice visitSized(@NotNull Path targetFile, @NotNull RemotePath path, @Nullable Path file, long size, @Nullable BasicFileAttributes attrs);
}

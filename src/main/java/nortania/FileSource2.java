/*
 * Contract for a named file endpoint with an optional base path that scans selected paths against
 * a target path. scanEntries throws UnsupportedOperationException unless an implementation
 * overrides it.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileSource2 {
	@NotNull
	String getName();

	@Nullable
	Path getBasePath();

	boolean scanPaths(Set<FileEntry2> sourcePaths, Path targetPath, FileOperations fileOps, ProgressMonitor progressMonitor, Cancellation canceler, CopyErrorHandler errorHandler)
		throws IOException;

	default boolean scanEntries(Set<FileEntry2> sourceEntries, CopyVisitor visitor, ProgressMonitor progressMonitor, Cancellation canceler, CopyErrorHandler errorHandler)
		throws IOException {
		throw new UnsupportedOperationException();
	}
}

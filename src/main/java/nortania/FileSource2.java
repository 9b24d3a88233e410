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
	Path getPendingPath();

	boolean scanPaths(Set sourcePaths, Path targetPath, FileOperations fileOps, ProgressMonitor progressMonitor, Cancellation canceler, CopyErrorHandler errorHandler)
		throws IOException;

	default boolean scanEntries(Set sourceEntries, CopyVisitor visitor, ProgressMonitor progressMonitor, Cancellation canceler, CopyErrorHandler errorHandler) {
		throw new UnsupportedOperationException();
	}
}

/*
 * Deletes single paths through FileOperations, with one retry on Windows after clearing the flags
 * that block deletion, and a retry loop in tryDelete that the error handler controls.
 */
package nortania;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class FileDeleter {
	private static final Logger LOG = LoggerFactory.getLogger("fileDeleter");

	private final FileOperations fileOps;

	public FileDeleter(@NotNull FileOperations fileOps) {
		this.fileOps = fileOps;
	}

	/**
	 * On AccessDeniedException under Windows, clears the hidden, read-only and system flags and
	 * deletes once more, and a second failure propagates. On other platforms the original
	 * exception is rethrown.
	 */
	public void deletePath(Path path) throws IOException {
		try {
			fileOps.delete(path);
		} catch (AccessDeniedException e) {
			LOG.debug("Could not delete '" + path + "' - trying to change permissions");
			if (Platform.isWindows()) {
				// clear the DOS attributes that may prevent the deletion, then retry
				try {
					fileOps.setDosAttribute(path, "dos:hidden", false);
					fileOps.setDosAttribute(path, "dos:readonly", false);
					fileOps.setDosAttribute(path, "dos:system", false);
				} catch (IOException ex) {
					throw new IOException("Failed to change permissions for '" + path + "'", ex);
				}
				fileOps.delete(path);
			} else {
				throw e;
			}
		}
	}

	/**
	 * Repeats until deletion succeeds (true) or the handler answers ABORT (false) or SKIP (true);
	 * any other choice retries. isDir only changes the log text, and spawnLongRunning is passed on
	 * to the handler.
	 */
	public boolean tryDelete(Path path, boolean isDir, boolean spawnLongRunning, CopyErrorHandler errorHandler) {
		LOG.debug("Deleting " + path);
		do {
			try {
				deletePath(path);
				return true;
			} catch (IOException e) {
				LOG.warn("Could not delete " + (isDir ? "directory" : "file") + " " + path);
				UserChoice choice = errorHandler.onFailure(path, isDir, spawnLongRunning, e);
				if (choice == UserChoice.ABORT) {
					return false;
				} else if (choice == UserChoice.SKIP) {
					return true;
				}
			}
		} while (true);
	}
}

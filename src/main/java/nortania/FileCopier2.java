/*
 * Writes a scanned tree of remote entries into a local target root. Each visitor callback resolves
 * the entry's local path, creates its parent directory and clears any conflicting file. It then
 * copies the bytes or creates a link, and reapplies the source attributes. The copied and total
 * counters drive one progress bar, and an optional rename map gives clashing top-level entries a
 * numbered name that their descendants then follow. onProgress must supply the total before any
 * entry callback, because each callback asserts that copiedCount is still below totalCount.
 */
package nortania;

import static nortania.UserChoice.ABORT;
import static nortania.UserChoice.OK;
import static nortania.UserChoice.SKIP;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.DosFileAttributes;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.miratra.encoding.io.CharsetWriters;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileCopier2 implements CopyVisitor {
	private static final Logger LOG = LoggerFactory.getLogger("file.copy");

	private final Path targetRoot;
	private final FileOperations fileOps;
	private final Cancellation canceler;
	private final CopyErrorHandler errorHandler;
	private final ProgressMonitor progressMonitor;
	private final FileDeleter deleter;

	/**
	 * Null until resetRenamedPaths is called, and while it is null resolveTargetPath never
	 * renames. Keys are the original top-level target paths and values are the numbered paths
	 * chosen for them.
	 */
	private Map renamedPaths;
	private int copiedCount;
	/**
	 * Denominator for progress, set by onProgress and kept at least 1, so a reported total of 0
	 * still gives a range of 1.
	 */
	private int totalCount;

	/**
	 * Copies the modification time, then either the four DOS flags or, on POSIX systems, the
	 * permission set onto targetPath; null attributes do nothing. The first IOException stops the
	 * remaining steps and is only logged, so attributes can end up partly applied.
	 */
	public static void applyAttributes(Path targetPath, @Nullable BasicFileAttributes attrs, @NotNull FileOperations fileOps) {
        if (attrs == null) {
            return;
        }
        try {
            Files.setLastModifiedTime(targetPath, attrs.lastModifiedTime());
            if (attrs instanceof DosFileAttributes) {
                DosFileAttributes dosAttrs = (DosFileAttributes)attrs;
                fileOps.setDosAttribute(targetPath, "dos:archive", dosAttrs.isArchive());
                fileOps.setDosAttribute(targetPath, "dos:hidden", dosAttrs.isHidden());
                fileOps.setDosAttribute(targetPath, "dos:readonly", dosAttrs.isReadOnly());
                fileOps.setDosAttribute(targetPath, "dos:system", dosAttrs.isSystem());
            } else if (Platform.isPosix()) {
                Set permissions = PosixPermissions.getPermissions(attrs);
                if (permissions != null) {
                    fileOps.setPosixPermissions(targetPath, permissions);
                }
            }
        } catch (IOException ignored) {
            LOG.warn("Failed to set (all) file attributes for " + targetPath);
        }
    }

	public FileCopier2(
		@NotNull Path targetRoot,
		@NotNull FileOperations fileOps,
		@NotNull ProgressMonitor progressMonitor,
		@NotNull Cancellation canceler,
		@NotNull CopyErrorHandler errorHandler)
	{
		this.targetRoot = targetRoot;
		this.fileOps = fileOps;
		this.canceler = canceler;
		this.errorHandler = errorHandler;

		// All progress and text updates in this class go through this wrapper, not the caller's
		// monitor directly.
		this.progressMonitor = new MonitorWrapper(progressMonitor);
		this.deleter = new FileDeleter(fileOps);
	}

	@Override
	public void onProgress(int processedCount, int totalCount) {
		this.totalCount = Math.max(1, totalCount);
	}

	@Override
	public boolean shouldVisitEntry(@NotNull RemotePath path, @Nullable BasicFileAttributes attrs) {
		// Creates the local directory for path. On failure the error handler's answer becomes the
		// result, and callers treat false as abort. Attributes are applied only after a successful
		// creation.
		Path localPath = resolveTargetPath(path);
		LOG.debug("Creating directory " + localPath);
		try {
			fileOps.createDirectory(localPath);
		} catch (IOException e) {
			return errorHandler.shouldSkipDeleteError(localPath, e);
		}
		applyAttributes(localPath, attrs, fileOps);
		return true;
	}

	@NotNull
	@Override
	public UserChoice processStream(@NotNull InputStream is, @NotNull RemotePath path, @Nullable Path source, long length, @Nullable BasicFileAttributes attrs) {
		// Precondition: onProgress has set a total larger than the number of entries handled so
		// far.
		Assertions.assertTrue(copiedCount < totalCount);
		if (canceler.isCancelled()) {
			return ABORT;
		}
		// The parent directory is created with null attributes, so its own timestamps and flags
		// are not copied here.
		if (!shouldVisitEntry(path.getParent(), null)) {
			return ABORT;
		}
		Path target = resolveTargetPath(path);
		progressMonitor.setText("Creating " + path.getPath());
		UserChoice error = prepareTarget(source, target);
		if (error != OK) {
			return error;
		} else {
			// The sub-monitor covers the slot from copiedCount to copiedCount + 1 of totalCount;
			// with 3 of 10 done it spans 3 to 4 of 10.
			ProgressMonitor subMonitor = ProgressRange.of(progressMonitor, copiedCount, copiedCount + 1, totalCount);
			try {
				FileCopier.copyStream(is, length, target, fileOps, subMonitor, canceler);
			} catch (IOException e) {
				LOG.error("Failed to copy " + path + " to " + target, e);
				// When the handler chooses to skip the failure, execution falls through, so
				// attributes are applied and the entry still counts as processed.
				if (!errorHandler.shouldSkipMoveError(source, target, e)) {
					return ABORT;
				}
			}
			applyAttributes(target, attrs, fileOps);
			++copiedCount;
			// Clamped so the bar never passes the total; for example, 11 entries against a total
			// of 10 still show 10 of 10.
			progressMonitor.setProgress(Math.min(copiedCount, totalCount), totalCount);
			return OK;
		}
	}

	/**
	 * Recreates a link entry: the resolved source path becomes a link to the resolved target path.
	 * A SKIP from conflict resolution returns true so the walk goes on, and any other non-OK
	 * choice returns false.
	 */
	@Override
	public boolean shouldMoveEntry(@NotNull RemotePath source, @NotNull RemotePath target, BasicFileAttributes attributes) {
		Assertions.assertTrue(copiedCount < totalCount);
		if (canceler.isCancelled()) {
			return false;
		}
		if (!shouldVisitEntry(source.getParent(), null)) {
			return false;
		}
		Path sourcePath = resolveTargetPath(source);
		Path targetPath = resolveTargetPath(target);
		progressMonitor.setText("Creating " + source.getPath());
		// No local source file exists for a link, so conflict resolution receives null as the
		// source.
		UserChoice error = prepareTarget(null, sourcePath);
		if (error != OK) {
			return error == SKIP;
		} else {
			try {
				fileOps.createLink(sourcePath, targetPath);
			} catch (IOException e) {
				LOG.error("Failed to create symlink " + sourcePath + " pointing to " + targetPath, e);
				if (!errorHandler.shouldSkipMoveError(null, sourcePath, e)) {
					return false;
				}
			}
			applyAttributes(sourcePath, attributes, fileOps);
			++copiedCount;
			progressMonitor.setProgress(Math.min(copiedCount, totalCount), totalCount);
			return true;
		}
	}

	/**
	 * Follows the same steps as shouldMoveEntry, but the link is created at the entry's own path,
	 * points to the given link value, and the local source is passed to the error handler.
	 */
	@Override
	public boolean copyLink(@NotNull RemotePath path, @NotNull Path link, @Nullable BasicFileAttributes attrs, @Nullable Path source) {
		Assertions.assertTrue(copiedCount < totalCount);
		if (canceler.isCancelled()) {
			return false;
		}
		if (!shouldVisitEntry(path.getParent(), null)) {
			return false;
		}
		Path target = resolveTargetPath(path);
		progressMonitor.setText("Creating " + path.getPath());
		UserChoice error = prepareTarget(source, target);
		if (error != OK) {
			return error == SKIP;
		} else {
			try {
				fileOps.createLink(target, link);
			} catch (IOException e) {
				LOG.error("Failed to create symlink " + target + " pointing to " + link, e);
				if (!errorHandler.shouldSkipMoveError(source, target, e)) {
					return false;
				}
			}
			applyAttributes(target, attrs, fileOps);
			++copiedCount;
			progressMonitor.setProgress(Math.min(copiedCount, totalCount), totalCount);
			return true;
		}
	}

	/**
	 * Turns on renaming with a fresh, empty map and returns that same map, so the caller sees the
	 * renames made by later calls.
	 */
	public Map resetRenamedPaths() {
		renamedPaths = new HashMap<>();
		return renamedPaths;
	}

	/**
	 * Maps a remote path under targetRoot. Without a rename map, or for top-level paths, the plain
	 * resolution is returned. A target directly under targetRoot reuses its recorded rename, or is
	 * taken as is if nothing, including a link, exists there. Deeper paths resolve their parent
	 * recursively and append their own name, so the children of a renamed entry follow the new
	 * name.
	 */
	@NotNull
	private Path resolveTargetPath(@NotNull RemotePath path) {
		Path target = targetRoot.resolve(path.getPath());
		if (renamedPaths == null || path.isTopLevel()) {
			return target;
		}
		if (targetRoot.equals(target.getParent())) {
			Path renamed = (Path) renamedPaths.get(target);
			if (renamed != null) {
				return renamed;
			}
			if (!Files.exists(target, LinkOption.NOFOLLOW_LINKS)) {
				return target;
			}
			// an existing top-level target gets a numbered suffix before its extension
			int num = 2;
			// Tries suffixes from 2 upward until a free name is found. If extensionStart returns 6
			// for report.txt, the first try is report (2).txt; with no start above zero it is
			// report.txt (2).
			while (true) {
				String name = path.getName();
				int startIndex = CharsetWriters.extensionStart(name);
				String postfix = " (" + num + ")";
				if (startIndex > 0) {
					name = name.substring(0, startIndex) + postfix + name.substring(startIndex);
				} else {
					name = name + postfix;
				}
				Path relocated = targetRoot.resolve(name);
				if (!Files.exists(relocated, LinkOption.NOFOLLOW_LINKS)) {
					// Recording the choice keeps later calls for the same entry, and for its
					// children, on the same renamed path.
					renamedPaths.put(target, relocated);
					return relocated;
				}
				++num;
			}
		} else {
			target = resolveTargetPath(path.getParent());
			return target.resolve(path.getName());
		}
	}

	/**
	 * Returns OK when the target is free or was removed, and otherwise the handler's choice.
	 * Existence is checked without following links, so an existing link counts as a conflict, and
	 * only an OK from resolveConflict leads to deletion.
	 */
	@NotNull
	private UserChoice prepareTarget(@Nullable Path source, Path target) {
		if (Files.exists(target, LinkOption.NOFOLLOW_LINKS)) {
			LocalFileSystem.LOG.debug("File exists " + target);
			UserChoice choice = errorHandler.resolveConflict(source, target);
			if (choice != OK) {
				return choice;
			} else {
				// Deletion is retried as long as the handler answers OK to each failure; any other
				// answer is returned unchanged.
				while (true) {
					try {
						deleter.deletePath(target);
						break;
					} catch (IOException e) {
						LOG.error("Failed to delete " + target, e);
						UserChoice errorChoice = errorHandler.onReadError(target, e);
						if (errorChoice != OK) {
							return errorChoice;
						}
					}
				}
			}
		}
		return OK;
	}
}

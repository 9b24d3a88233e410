/*
 * Presents a local directory as a browsable listing. scanTree walks the root with a ScanVisitor,
 * adds a parent-link entry and fills in usable and total space. readEntryAttributes turns file
 * attributes into each entry's flags, size, time and mode string: DOS letters where DOS attributes
 * exist, rwx-style permissions on POSIX. Navigation returns new instances for a child or the
 * parent, and the parent gets this root as a pending path that its next scan passes to the visitor
 * as the selected path. Entries are cached between scans, and deletion resolves entries to paths
 * before walking them.
 */
package nortania;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.DosFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalFileSystem implements ArchiveItem {
	public static final Logger LOG = LoggerFactory.getLogger("filesystem");

	/**
	 * Read once when the class loads, so later changes to the setting do not affect
	 * formatPermissions.
	 */
	private static final boolean prefixHardlinkMode = new HardlinkPrefixOption().getValue();

	public static LocalFileSystem fromPath(Path root) {
		return new LocalFileSystem(root);
	}

	public static LocalFileSystem fromString(String path) {
		return fromPath(Paths.get(path));
	}

	/**
	 * Returns the mode strings with every flag set and with none set: AHRS and ---- on Windows,
	 * rwxrwxrwx and --------- elsewhere. When hard-link prefixing is on, both POSIX strings start
	 * with h.
	 */
	public static String[] getModeStrings() {
		if (Platform.isWindows()) {
			return new String[] {
				formatDosAttributes(true, true, true, true),
				formatDosAttributes(false, false, false, false),
			};
		} else {
			return new String[] {
				formatPermissions(0777, true),
				formatPermissions(0, true),
			};
		}
	}

	/**
	 * Entries from the last scan, keyed by path; scanTree copies this map and then clears it
	 * before each walk.
	 */
	final Map entryCache = new HashMap<>();
	final Path root;
	private final Path parent;

	/**
	 * Used once by the next scanTree, which clears it whether or not it parses as a path.
	 */
	private String pendingPath;

	private LocalFileSystem(Path root) {
		try {
			// Resolving symbolic links makes two instances for the same directory compare equal;
			// if resolution fails, the given path is kept.
			root = root.toRealPath();
		} catch (IOException e) {
			LOG.warn("Failed to resolve real path for " + root, e);
		}
		this.root = root;
		// Null for a filesystem root, which drops the parent-link entry from listings and makes
		// getParent return null.
		this.parent = root.getParent();
	}

	/**
	 * Identity depends on the resolved root alone; the cache and the pending path are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		LocalFileSystem other = (LocalFileSystem) o;
		return Objects.equals(root, other.root);
	}

	@Override
	public int hashCode() {
		return Objects.hash(root);
	}

	@Override
	public void setPendingPath(@NotNull String path) {
		pendingPath = path;
	}

	@NotNull
	@Override
	public ArchiveListing scanTree() throws FileNotFoundException {
		if (!Files.isDirectory(root)) {
			throw new FileNotFoundException();
		}

		Path selectedPath = null;
		if (pendingPath != null) {
			try {
				selectedPath = Paths.get(pendingPath);
			} catch (InvalidPathException ignored) {
			}
			pendingPath = null;
		}

		ErrorHolder errorHolder = new ErrorHolder();
		// The previous entries go to the visitor while entryCache is emptied for this scan.
		Map<Path, FileEntry2> oldEntries = new HashMap<>(entryCache);
		ArrayList<FileEntry2> entries = new ArrayList<>();
		entryCache.clear();

		try {
			ScanVisitor visitor = new ScanVisitor(this, oldEntries, entries, selectedPath, errorHolder);
			Files.walkFileTree(root, visitor);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			LOG.error("Failed to scan " + root, e);
		}

		// The parent link is appended after the walk, with attributes read from the parent
		// directory. If reading them fails, the entry is listed without updated attributes.
		if (parent != null) {
			FileEntry2 rel = FileEntry2.parentEntry();
			entries.add(rel);
			try {
				BasicFileAttributes attr = Files.readAttributes(parent, BasicFileAttributes.class);
				readEntryAttributes(rel, parent, true, attr);
			} catch (IOException e) {
				LOG.error("Failed to read parent attributes for " + parent);
			}
		}

		ArchiveListing listing = new ArchiveListing(entries, (FileEntry2) errorHolder.get());
		fillSpaceInfo(root, listing);
		return listing;
	}

	@NotNull
	@Override
	public LocalFile wrapEntry(FileEntry2 entry) {
		return new LocalFile(resolveEntry(entry));
	}

	@NotNull
	public Path getRootPath() {
		return root;
	}

	@Override
	@NotNull
	public String getPathString() {
		return root.toString();
	}

	@Override
	public String resolveEntryPath(FileEntry2 entry) {
		return root.resolve(entry.getName()).toString();
	}

	@Override
	public boolean hasParent() {
		return parent != null;
	}

	/**
	 * The new instance gets this root as its pending path, so its next scan passes this directory
	 * to the visitor as the selected path.
	 */
	@Nullable
	@Override
	public LocalFileSystem getParent() {
		if (parent == null) {
			return null;
		}
		LocalFileSystem parentFs = LocalFileSystem.fromPath(parent);
		parentFs.setPendingPath(root.toString());
		return parentFs;
	}

	@Override
	public LocalFileSystem forEntry(FileEntry2 entry) {
		// A parent link maps to the parent directory, because resolveEntry rejects parent links.
		if (entry.isParentLink()) {
			return LocalFileSystem.fromPath(parent);
		} else {
			return LocalFileSystem.fromPath(resolveEntry(entry));
		}
	}

	@NotNull
	@Override
	public ItemLookup newView() {
		return new PathItemLookup(root);
	}

	@NotNull
	@Override
	public FileSource2 createCopyTarget() {
		return new LocalTransferrer(this);
	}

	@NotNull
	@Override
	public Path requireRoot() {
		return root;
	}

	@NotNull
	public Path resolveEntry(@NotNull FileEntry2 entry) {
		// A parent link has no name under root, so callers must handle it before calling this
		// method.
		Assertions.assertTrue(!entry.isParentLink());
		return root.resolve(entry.getName());
	}

	public Set resolveEntries(Set entries2) {
		// LinkedHashSet keeps the input order, and entries that resolve to the same path collapse
		// into one.
		Set set = new LinkedHashSet<>(entries2.size());
		for (FileEntry2 entry : (Set<FileEntry2>) entries2) {
			set.add(resolveEntry(entry));
		}
		return set;
	}

	@NotNull
	public LocalFile wrapPath(@NotNull Path path) {
		return new LocalFile(path);
	}

	public void deleteEntries(Set entries, FileOperations fileOps, CopyErrorHandler errorHandler, ProgressMonitor monitor, Cancellation canceler) {
		Set paths = resolveEntries(entries);
		FileDeleter deleter = new FileDeleter(fileOps);

		monitor.setText(Messages.withEllipsis("Searching paths"));
		// Paths are counted before anything is deleted; a null count ends the call without
		// deleting anything.
		ItemCounter count = ItemCounter.count(paths, canceler, true);
		if (count == null) {
			return;
		}
		monitor.setText(Messages.withEllipsis("Deleting"));
		count.walk(new DeleteVisitor2(this, count, monitor, deleter, errorHandler), canceler);
	}

	/**
	 * attr may be null; in that case size is -1 and no mode string is built, which also marks the
	 * entry hidden.
	 */
	void readEntryAttributes(FileEntry2 entry, Path path, boolean isDir, @Nullable BasicFileAttributes attr) {
		boolean hidden = false;
		// Only DOS attributes supply a hidden flag, and the parent link never takes it from them.
		if (!entry.isParentLink()) {
			if (attr instanceof DosFileAttributes) {
				hidden = ((DosFileAttributes) attr).isHidden();
			}
		}

		boolean isLink = isLink(path, attr);
		// A link whose target, resolved against the link's own directory, is a directory is shown
		// as a directory and so gets no size. A link that cannot be read keeps the isDir value
		// passed in.
		if (isLink) {
			try {
				if (Files.isDirectory(path.resolveSibling(Files.readSymbolicLink(path)))) {
					isDir = true;
				}
			} catch (IOException e) {
				LOG.debug("Could not resolve symlink " + path);
			}
		}

		long size = !isDir && attr != null ? attr.size() : -1L;

		// -1 marks a time that could not be read, and a null time becomes 0.
		long lastModified = -1L;
		try {
			FileTime time = attr != null ? attr.lastModifiedTime() : Files.getLastModifiedTime(path, LinkOption.NOFOLLOW_LINKS);
			lastModified = time != null ? time.toMillis() : 0L;
		} catch (IOException e) {
			LOG.warn("Could not read time for " + path);
		}

		String mode = null;
		if (attr instanceof DosFileAttributes) {
			DosFileAttributes dosAttrs = (DosFileAttributes) attr;
			mode = formatDosAttributes(dosAttrs.isArchive(), dosAttrs.isHidden(), dosAttrs.isReadOnly(), dosAttrs.isSystem());
		} else if (attr != null && Platform.isPosix()) {
			try {
				// Directories use 0 links, so they never get the hard-link prefix. For files, 1
				// link and mode 0 are the defaults passed to valueOr.
				int links = isDir ? 0 : (int) Defaults.valueOr(Files.getAttribute(path, "unix:nlink", LinkOption.NOFOLLOW_LINKS), Integer.class, 1);
				mode = formatPermissions((int) Defaults.valueOr(Files.getAttribute(path, "unix:mode", LinkOption.NOFOLLOW_LINKS), Integer.class, 0), links > 1);
			} catch (IOException e) {
				LOG.warn("Could not read file attributes for " + path, e);
			}
		}

		// An entry with no mode string gets an empty mode and is forced hidden.
		if (mode == null) {
			mode = "";
			hidden = true;
		}

		entry.update(isDir, isLink, hidden, size, lastModified, mode);
	}

	/**
	 * On Windows, reads the private reparse tag of the platform attribute class by reflection. Any
	 * other attribute class, a missing field or an access failure falls back to
	 * Files.isSymbolicLink.
	 */
	private boolean isLink(Path path, @Nullable BasicFileAttributes attr) {
		if (Platform.isWindows() && attr != null && attr.getClass().getName().endsWith(".WindowsFileAttributes")) {
			try {
				Field field = attr.getClass().getDeclaredField("reparseTag");
				field.setAccessible(true);
				Object tag = field.get(attr);
				if (tag instanceof Integer) {
					// mount point (junction) or symbolic link reparse tag
					return (int) tag == 0xA0000003 || (int) tag == 0xA000000C;
				}
			} catch (NoSuchFieldException | IllegalAccessException ignored) {
			}
		}
		return Files.isSymbolicLink(path);
	}

	/**
	 * Builds the nine rwx characters from the standard POSIX bits, owner first, optionally after
	 * the hard-link prefix. Setuid (0x800), setgid (0x400) and sticky (0x200) replace the matching
	 * execute character with s or t, in upper case when execute is off. For example, 0755 gives
	 * rwxr-xr-x and 04644 gives rwSr--r--.
	 */
	private static String formatPermissions(int mode, boolean isMultiLink) {
		StringBuilder sb = new StringBuilder();
		if (prefixHardlinkMode) {
			sb.append(isMultiLink ? 'h' : ' ');
		}

		append(mode, sb, 0x100, 'r', '-');
		append(mode, sb, 0x080, 'w', '-');
		if ((mode & 0x800) > 0) {
			append(mode, sb, 0x40, 's', 'S');
		} else {
			append(mode, sb, 0x040, 'x', '-');
		}
		append(mode, sb, 0x020, 'r', '-');
		append(mode, sb, 0x010, 'w', '-');
		if ((mode & 0x400) > 0) {
			append(mode, sb, 0x8, 's', 'S');
		} else {
			append(mode, sb, 0x8, 'x', '-');
		}
		append(mode, sb, 0x4, 'r', '-');
		append(mode, sb, 0x2, 'w', '-');
		if ((mode & 0x200) > 0) {
			append(mode, sb, 0x1, 't', 'T');
		} else {
			append(mode, sb, 0x1, 'x', '-');
		}

		return sb.toString();
	}

	private static void append(int mode, StringBuilder sb, int value, char setC, char notC) {
		sb.append((mode & value) > 0 ? setC : notC);
	}

	/**
	 * Always four characters in A, H, R, S order, with a dash for each flag that is off.
	 */
	private static String formatDosAttributes(boolean isArchive, boolean isHidden, boolean isReadOnly, boolean isSystem) {
		StringBuilder sb = new StringBuilder(4);
		sb.append(isArchive ? 'A' : '-');
		sb.append(isHidden ? 'H' : '-');
		sb.append(isReadOnly ? 'R' : '-');
		sb.append(isSystem ? 'S' : '-');
		return sb.toString();
	}

	/**
	 * If the store or its sizes cannot be read, the failure is logged and setSpace is not called.
	 */
	private static void fillSpaceInfo(Path path, ArchiveListing listing) {
		FileStore store;
		try {
			store = Files.getFileStore(path);
		} catch (IOException e) {
			LOG.warn("Failed to read file store of " + path);
			return;
		}

		try {
			listing.setSpace(store.getUsableSpace(), store.getTotalSpace());
		} catch (IOException e) {
			LOG.warn("Failed to read file store sizes for " + path);
		}
	}
}

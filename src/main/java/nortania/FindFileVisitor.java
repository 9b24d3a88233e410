/*
 * File-tree visitor that tests directory names, not file names, against the predicate and reports
 * each match as a FoundFile. Every file and directory visit first polls the cancellation and
 * throws CancelException to end the walk. Visit failures are logged at debug level and skipped.
 * While descending, the status shows each directory's path relative to the root. The raw
 * SimpleFileVisitor overrides cast their arguments and forward to the typed handlers.
 */
package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.function.Consumer;
import java.util.function.Predicate;

class FindFileVisitor extends SimpleFileVisitor {
	final Path root;
	final Predicate matcher;
	final Consumer onMatch;
	final ProgressIndicator status;
	final Cancellation cancelCheck;

	FindFileVisitor(Path root, Predicate matcher, Consumer onMatch, ProgressIndicator status, Cancellation cancelCheck) {
		this.root = root;
		this.matcher = matcher;
		this.onMatch = onMatch;
		this.status = status;
		this.cancelCheck = cancelCheck;
	}

	public FileVisitResult onFile(Path path, BasicFileAttributes attributes) throws CancelException {
		checkCancelled();
		return FileVisitResult.CONTINUE;
	}

	public FileVisitResult onFileFailed(Path path, IOException e) {
		LocalFileSystem.LOG.debug("search - ignored " + path);
		return FileVisitResult.CONTINUE;
	}

	public FileVisitResult onDirectory(Path path, BasicFileAttributes attributes) throws IOException {
		checkCancelled();
		// An identity comparison, so the root is skipped only when the walk passes back the same
		// Path object it was started with.
		if (path != root) {
			String fileName = path.getFileName().toString();
			if (matcher.test(fileName)) {
				onMatch.accept(new FoundFile(path));
			}
			// E.g. root /a and path /a/b/c show as b/c.
			Path relative = root.relativize(path);
			status.setText(relative.toString());
		}
		// The superclass returns CONTINUE, so matching directories are still descended into.
		return super.preVisitDirectory(path, attributes);
	}

	private void checkCancelled() throws CancelException {
		if (cancelCheck.isCancelled()) {
			throw new CancelException();
		}
	}

	// Raw visitor callbacks delegate to the typed handlers above.
	@Override
	public FileVisitResult visitFileFailed(Object file, IOException e) {
		return onFileFailed((Path) file, e);
	}

	@Override
	public FileVisitResult visitFile(Object file, BasicFileAttributes attributes) throws CancelException {
		return onFile((Path) file, attributes);
	}

	@Override
	public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attributes) throws IOException {
		return onDirectory((Path) dir, attributes);
	}
}

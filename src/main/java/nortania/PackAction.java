/*
 * Packs the current pane's differences in a local folder into one archive. execute turns each
 * difference into a path, proposes an archive name and opens CreateArchivePage. Once the dialog is
 * confirmed, pack runs in the operation runner: a 7z archive goes through the external command,
 * and a tar.gz or zip archive goes through an ArchiveWriter after the items are counted. A failure
 * is logged and reported to the error handler, and in every case the callback refreshes the
 * archive's path.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import com.miratra.encoding.io.StreamException;

/**
 * "Pack...": asks for the archive file and its type ({@link CreateArchivePage}) and packs the selected entries of a
 * local folder into it, off the UI thread.
 */
public final class PackAction extends AbstractFileOperation<FolderComparison> {

    private final MainPage page;
    private final FileOperations fileOperations;

    public PackAction(@NotNull FolderComparison comparison, @NotNull MainPage page,
                      @NotNull FileOperations fileOperations) {
        super(comparison);
        this.page = page;
        this.fileOperations = fileOperations;
        init();
    }

    @Override
    protected boolean checkEligible(@NotNull FolderComparison comparison) {
        // Packing needs a local current folder and at least one difference; execute checks both
        // again and returns quietly if either is missing.
        return super.checkEligible(comparison) && comparison.getCurrentFile() != null
            && comparison.getDifferenceCount() > 0;
    }

    @Override
    protected void execute(@NotNull FolderComparison comparison) {
        LocalFileSystem folder = comparison.getCurrentFile();
        if (folder == null || comparison.getDifferences().isEmpty()) {
            return;
        }
        // The LinkedHashSet drops duplicate paths but keeps the differences' order, so first is
        // the first difference's path.
        Set<Path> sources = new LinkedHashSet<>();
        for (FileEntry2 entry : comparison.getDifferences()) {
            sources.add(folder.resolveEntry(entry));
        }
        Path sourceDir = folder.requireRoot();
        Path first = sources.iterator().next();
        // One source "report.txt" gives "report.txt" plus the zip type's extension; several
        // sources in "docs" give "docs" plus it; a root directory without a file name gives
        // "archive" plus it.
        String name = (sources.size() == 1 ? first.getFileName().toString() : sourceDir.getFileName() != null
            ? sourceDir.getFileName().toString() : "archive") + ArchiveType.zip.extension;
        LocalFileSystem other = comparison.getOtherFile();
        // The other pane's root is offered as a target only if that pane is a local folder.
        CreateArchivePage dialog = new CreateArchivePage(name, sourceDir, other != null ? other.requireRoot() : null,
            sources, page.getPanelContext());
        Browser pane = comparison.getCurrent();
        dialog.open(new Task() {
            @Override
            protected void execute() {
                pack(sources, dialog.getArchivePath(), dialog.getArchiveType(), pane);
            }
        });
    }

    private void pack(@NotNull Set<Path> sources, @NotNull Path archive, @NotNull ArchiveType type,
                      @NotNull Browser pane) {
        CopyErrorHandler errorHandler = page.createOperation("Pack");
        page.runOperationIn("Pack", pane, (monitor, cancellation) -> {
            try {
                if (type == ArchiveType.sevenZ) {
                    // The tool is called with "a", then the archive, then each source as
                    // arguments, and it is bound to the operation's cancellation.
                    SevenZipCommand command = new SevenZipCommand(page.getTools().getSevenZip().toString(), "a", BackgroundExecutor.INSTANCE);
                    command.addArgument(archive.toString());
                    for (Path source : sources) {
                        command.addArgument(source.toString());
                    }
                    command.setCancellation(cancellation);
                    monitor.setText("Packing " + archive);
                    command.execute();
                } else {
                    ItemCounter counter = ItemCounter.count(sources, cancellation, true);
                    // If count returns null, nothing is written.
                    if (counter != null) {
                        ArchiveWriter writer = type == ArchiveType.tarGz
                            ? new TarGzArchiveWriter(counter, monitor, errorHandler)
                            : new ZipArchiveWriter(counter, monitor, errorHandler);
                        writer.writeArchive(archive, fileOperations, cancellation);
                    }
                }
            } catch (IOException | StreamException e) {
                Logging.LOG.error("Packing " + archive + " failed", e);
                errorHandler.shouldSkipException(archive, e);
            }
            // This callback is returned even after a failure.
            return progress -> fileOperations.refresh(archive);
        });
    }
}

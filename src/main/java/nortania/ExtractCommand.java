/*
 * Runs 7z extraction and watches its output to report which requested entries have been written.
 * The requested RemotePaths become a pending set of path strings. Each output line that names a
 * pending path removes it, advances progress, and shows the path. The listing flag selects the
 * output format: "- name" lines after an archive header and "--" line, or otherwise "Extracting
 * name" lines.
 */
package nortania;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

class ExtractCommand extends SevenZipCommand {
    private final Set pending;
    private final ProgressMonitor step;

    private final int total;
    private final String extractingPrefix;

    private int state;
    private int count;

    final Set selected;

    final ProgressMonitor status;
    final boolean listing;
    final SevenZipArchive archive;

    ExtractCommand(SevenZipArchive archive, String programPath, String command, ProcessSettings settings, Set entries, ProgressMonitor status, boolean listing) {
        super(programPath, command, settings);
        this.archive = archive;
        selected = entries;
        this.status = status;
        this.listing = listing;

        this.pending = (Set)
                              CollectionUtil.map(selected, (Function<RemotePath, String>) remotePath -> remotePath.getPath(), new HashSet());
        // Maps this command's progress onto steps 2 to 8 of the parent monitor, which matches the
        // 2/10 and 8/10 marks that moveTo sets around the run.
        step = ProgressRange.sub(this.status, 2L, 8L);
        total = this.pending.size();
        extractingPrefix = "Extracting  ";
    }

    @Override
    protected void onLine(String line) {
        SevenZipArchive.log.info(line);

        if (listing) {
            parseListing(line);
        } else {
            if(line.startsWith("Extracting  ")) {
                markExtracted(line.substring("Extracting  ".length()));
            }
        }
    }

    /**
     * State 0 waits for the header naming this archive, and state 1 demands "--" immediately or
     * switches to -1, which ignores the rest. State 2 reads each "- " line as an extracted path.
     */
    private void parseListing(String line) {
        if (state == 0) {
            String expectedStart = "Extracting archive: " + archive.path.toString();
            if (line.equals(expectedStart)) state = 1;
        } else if (state == 1) {
            state = line.equals("--") ? 2 : -1;
        } else if (state == 2 && line.startsWith("- ")) {
            markExtracted(line.substring(2));
        }
    }

    /**
     * The platform separator becomes '/' so the path matches RemotePath strings. Duplicate or
     * unrequested paths fail remove and are ignored. count is used before it is incremented, so
     * the first hit reports 0 of total.
     */
    private void markExtracted(String line) {
        String filePath = line.replace(File.separatorChar, '/');
        if (pending.remove(filePath)) {
            step.setProgress(count++, total);
            status.setText(filePath);
        }
    }
}

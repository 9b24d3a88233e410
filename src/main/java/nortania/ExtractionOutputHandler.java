/*
 * Reads the output of a 7-Zip extraction line by line and updates a progress monitor with the
 * current entry name and a count held within the given total. In list mode it runs a small state
 * machine over the detailed output and logs every line after an error line. Otherwise it reacts
 * only to lines with the extracting prefix and shows the text that follows it.
 */
package nortania;

class ExtractionOutputHandler extends SevenZipCommand {
    private final String extractingPrefix = "Extracting  ";
    private int state;
    private int entriesDone;
    final boolean listMode;
    final ProgressMonitor progressBar;
    final int total;
    final UnpackAction owner;

    ExtractionOutputHandler(UnpackAction unpacker, String path, String command, ProcessSettings settings, boolean listMode, ProgressMonitor monitor, int total) {
        super(path, command, settings);
        this.owner = unpacker;
        this.listMode = listMode;
        this.progressBar = monitor;
        this.total = total;
    }

    @Override
    protected void onLine(String line) {
        if (this.listMode) {
            this.parseListingLine(line);
        } else if (line.startsWith("Extracting  ")) {
            this.progressBar.setText(line.substring("Extracting  ".length()));
            this.advanceProgress();
        }

    }

    // state 0: header, 1: archive found, 2: entry lines, -1: error output
    private void parseListingLine(String line) {
        if (this.state == 0) {
            if (line.startsWith("Extracting archive: ")) {
                this.state = 1;
            }

            // Tested after the archive line, so a header line starting with the error marker
            // switches to logging mode for all remaining output.
            if (line.startsWith("Error:")) {
                this.state = -1;
            }
        } else if (this.state == 1) {
            if (line.startsWith("--")) {
                this.state = 2;
            }
        } else if (this.state == -1) {
            UnpackAction.LOG.error(line);
        } else if (line.startsWith("- ")) {
            this.progressBar.setText(line.substring(2));
            this.advanceProgress();
        }

    }

    private void advanceProgress() {
        // A total of zero turns progress updates off; otherwise the count stops at the total, so
        // with total 3 a fourth entry still shows 3 of 3.
        if (this.total > 0) {
            ++this.entriesDone;
            this.progressBar.setProgress(Math.min(this.entriesDone, this.total), this.total);
        }

    }
}

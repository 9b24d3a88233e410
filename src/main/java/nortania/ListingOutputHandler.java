/*
 * Scans each output line of a 7-Zip listing for the summary line and stores its file and folder
 * counts in two counters that the caller reads once the listing has run.
 */
package nortania;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ListingOutputHandler extends SevenZipCommand {
    final Pattern pattern;
    final FileCounter fileCount;
    final FileCounter folderCount;
    final UnpackAction owner;

    ListingOutputHandler(UnpackAction unpacker, String path, String command, ProcessSettings settings, Pattern pattern, FileCounter fileCounter, FileCounter folderCounter) {
        super(path, command, settings);
        this.owner = unpacker;
        this.pattern = pattern;
        this.fileCount = fileCounter;
        this.folderCount = folderCounter;
    }

    @Override
    protected void onLine(String line) {
        Matcher matcher = this.pattern.matcher(line);
        // matches() needs the whole line to fit; a later matching line overwrites earlier counts,
        // and digits beyond the int range make parseInt throw NumberFormatException.
        if (matcher.matches()) {
            String files = matcher.group(1);
            String folders = matcher.group(2);
            this.fileCount.setValue(Integer.parseInt(files));
            this.folderCount.setValue(Integer.parseInt(folders));
        }
    }
}

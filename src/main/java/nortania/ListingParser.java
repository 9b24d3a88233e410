/*
 * Parses 7z "l" output into an ArchiveIndex and feeds every stdout line into a SHA-1 digest, so
 * the hash reflects the whole listing. State 0 waits for the column header, and state 1 requires
 * the dashed separator straight after it or drops to -1 and ignores everything after. State 2
 * turns each line into an entry until the second separator, and state 3 ignores the remainder.
 */
package nortania;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

class ListingParser extends SevenZipCommand {
    /**
     * SimpleDateFormat is not thread-safe, so each parser has its own instance; it parses in the
     * default time zone.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int state;

    final MessageDigest digest;
    final ArchiveIndex index;

    ListingParser(String programPath, String command, ProcessSettings settings, MessageDigest sha, ArchiveIndex index) {
        super(programPath, command, settings);
        digest = sha;
        this.index = index;
    }

    @Override
    protected void handleStdoutLine(String line) {
        // Calling super first lets the version banner be detected and logged; the digest covers
        // every line, the banner included.
        super.handleStdoutLine(line);
        digest.update(line.getBytes(StandardCharsets.UTF_8));

        if (state == 0) {
            String startString = "   Date      Time    Attr         Size   Compressed  Name";
            if (line.equals(startString)) {
                state = 1;
                SevenZipArchive.log.info("detected header");
            }
        } else if (state == 1) {
            String separatorString = "------------------- ----- ------------ ------------  ------------------------";
            if (line.equals(separatorString)) {
                state = 2;
                SevenZipArchive.log.info("detected start separator");
            } else {
                state = -1;
                SevenZipArchive.log.warn("unexpected content");
            }
        } else if (state == 2) {
            String separatorString = "------------------- ----- ------------ ------------  ------------------------";
            if (line.equals(separatorString)) {
                state = 3;
                SevenZipArchive.log.info("detected end separator");
            } else if (line.length() < 53) {
                // too short to hold an entry
            } else {
                // Columns are fixed: date in 0-18, attributes in 20-24, right-aligned size in
                // 26-37, and the name from 53 on. The compressed-size column is not read, and a
                // size field of "        1234" trims to "1234".
                String dateString = line.substring(0, 19);
                String attribString = line.substring(20, 25);
                String sizeString = line.substring(26, 38).trim();
                String pathString = line.substring(53).trim();

                long date = 0;
                try {
                    // An unparsable date only logs, and the entry is still added with date 0.
                    date = dateFormat.parse(dateString).getTime();
                } catch (ParseException e) {
                    SevenZipArchive.log.warn("Could not parse date " + dateString, e);
                }

                boolean isDirectory = false;
                // The first attribute character decides the kind: 'D' is a directory, '.' is a
                // file, and anything else drops the whole line. The remaining four characters are
                // stored as the type string.
                char flag = attribString.charAt(0);
                if (flag == 'D') {
                    isDirectory = true;
                } else if (flag != '.') {
                    SevenZipArchive.log.error("invalid attributes " + attribString);
                    return;
                }

                String typeString = attribString.substring(1);
                long size = 0;
                // A blank size stays 0, and a malformed one is logged and also stays 0.
                if (sizeString.length() > 0) {
                    try {
                        size = Long.parseLong(sizeString);
                    } catch (NumberFormatException e) {
                        SevenZipArchive.log.error("Could not parse file size " + sizeString, e);
                    }
                }

                // Backslash separators are turned into '/' before the path reaches the index.
                RemotePath remotePath = RemotePath.of(pathString.replace('\\', '/'));
                index.addEntry(remotePath, isDirectory, date, size, typeString);

            }
        }
    }
}

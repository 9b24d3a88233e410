/*
 * Turns the parts found by MimeAttachmentParser into file names that are unique for this saver
 * instance, then hands each part to saveAttachment. Parts without a usable name get a "message"
 * name built from charset and MIME type. The set of names already used lives for the whole object,
 * so names stay taken across several parse calls.
 */
package nortania;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import com.miratra.encoding.io.CharsetWriters;
import com.miratra.encoding.io.PathUtil;

public abstract class UniqueAttachmentSaver extends MimeAttachmentParser {
    private final Set seenNames = new HashSet<>();

    protected abstract void saveAttachment(
            String fileName,
            String mimeType,
            InputStream stream
    );

    protected UniqueAttachmentSaver() {
    }

    @Override
    protected final void handlePart(
            String fileName,
            String mimetype,
            String charset,
            InputStream in
    ) {
        // A file name or charset that PathUtil.parse rejects is replaced with an empty string.
        if (fileName.length() > 0) {
            if (PathUtil.parse(fileName) == null) {
                fileName = "";
            }
        }
        if (charset.length() > 0) {
            if (PathUtil.parse(charset) == null) {
                charset = "";
            }
        }
        String basename = fileName;
        String ext = "";
        // Unnamed parts get an extension only for plain text, HTML and PDF; for example text/plain
        // with charset utf-8 gives "message-utf-8.txt", and another MIME type without charset
        // gives "message".
        if (fileName.length() == 0) {
            basename = "message";

            if (mimetype.equals("text/plain")) {
                ext += ".txt";
            } else if (mimetype.equals("text/html")) {
                ext += ".html";
            } else if (mimetype.equals("application/pdf")) {
                ext += ".pdf";
            }

            if (charset.length() > 0) {
                charset = "-" + charset;
            }
            fileName = basename + charset + ext;
        } else {
            int idx = CharsetWriters.extensionStart(fileName);
            if (idx >= 0) {
                basename = fileName.substring(0, idx);
                ext = fileName.substring(idx);
            }
        }

        // append a counter until the name is unique
        if (!seenNames.add(fileName)) {
            // Counting starts at 1 and the charset is kept in the name, so a second
            // "message-utf-8.txt" becomes "message-utf-8(1).txt"; a second "a.pdf" with no charset
            // becomes "a(1).pdf" when extensionStart marks ".pdf".
            int suffix = 1;
            do {
                fileName = basename + charset + "(" + suffix + ")" + ext;
                suffix++;
            } while (!seenNames.add(fileName));
        }

        saveAttachment(fileName, mimetype, in);
    }
}

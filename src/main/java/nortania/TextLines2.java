/*
 * Holds line strings copied from a LineSource behind read-only accessors, plus static helpers that
 * separate a line's trailing CR and LF characters from its content.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

public class TextLines2 {
    /** Список строк. */
    private final List lines;

    /** Читает линии из источника. */
    public static TextLines2 from(LineSource source) {
        int sizeHint = source.getLineCount();
        List list = new ArrayList(sizeHint);

        // getLineCount is called again on each pass of the loop; the first value only sizes the
        // list.
        for (int i = 0; i < source.getLineCount(); i++) {
            String line = source.getLine(i);
            list.add(line);
        }
        return new TextLines2(list);
    }

    public static String trimLineEnd(String line) {
        int len = line.length();

        // Strips every trailing CR or LF, so "a" followed by CR LF gives "a", and a line made only
        // of breaks gives an empty string.
        while (len > 0 && isLineBreak(line.charAt(len - 1))) {
            len--;
        }

        if (len >= line.length()) {
            return line;
        } else {
            return line.substring(0, len);
        }
    }

    public static String getLineEnding(String line) {
        int len = line.length();

        while (len > 0 && isLineBreak(line.charAt(len - 1))) {
            len--;
        }

        // Returns the stripped tail, so a line ending in CR LF yields both characters, and a line
        // with no break yields an empty string.
        if (len >= line.length()) {
            return "";
        } else {
            return line.substring(len);
        }
    }

    public static boolean isLineBreak(char c) {
        return c == '\r' || c == '\n';
    }

    public static boolean endsWithLineBreak(String line) {
        // The CR LF check is already covered by the LF check; any trailing break counts.
        return line.endsWith("\n") || line.endsWith("\r\n") || line.endsWith("\r");
    }

    private TextLines2(List lines) {
        this.lines = lines;
    }

    public int getCount() {
        return lines.size();
    }

    public String getLine(int line) {
        return (String) lines.get(line);
    }

}

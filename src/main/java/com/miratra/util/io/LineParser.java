/*
 * Reads characters one by one and passes each line and its separator to onLine; a CR is held back
 * until the next character shows whether it is CRLF or a lone CR. The final call always has a null
 * separator, so empty text gives one empty line.
 */
package com.miratra.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.Nullable;

/**
 * Splits text into lines at "\n", "\r\n" and "\r"; the last line has no separator (null).
 */
public abstract class LineParser {

    protected abstract void onLine(StringBuilder line, @Nullable String eol);

    public void parse(Reader text) throws IOException {
        Reader reader = new BufferedReader(text);
        StringBuilder line = new StringBuilder();
        boolean afterCr = false;
        for (int c = reader.read(); c >= 0; c = reader.read()) {
            // For "a\r\nb", the '\n' reports "a" with "\r\n", and the end reports "b" with null.
            if (afterCr) {
                afterCr = false;
                if (c == '\n') {
                    onLine(line, "\r\n");
                    line = new StringBuilder();
                    continue;
                }
                // For a lone CR, the current character is not consumed here but falls through to
                // start the next line.
                onLine(line, "\r");
                line = new StringBuilder();
            }
            if (c == '\r') {
                afterCr = true;
            } else if (c == '\n') {
                onLine(line, "\n");
                line = new StringBuilder();
            } else {
                line.append((char) c);
            }
        }
        if (afterCr) {
            onLine(line, "\r");
            line = new StringBuilder();
        }
        onLine(line, null);
    }
}

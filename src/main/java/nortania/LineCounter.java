/*
 * Counts a line when it ends with a line terminator or contains text, so a final piece with
 * neither is not counted.
 */
package nortania;

import com.miratra.util.io.LineParser;

import org.jetbrains.annotations.Nullable;

final class LineCounter extends LineParser {

    int count;

    @Override
    protected void onLine(StringBuilder line, @Nullable String eol) {
        if (eol != null || line.length() > 0) ++count;
    }
}

package com.miratra.util.io;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for texts.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /**
     * @return the texts of the items, separated by the separator
     */
    @NotNull
    public static String join(@NotNull Iterable<?> items, @NotNull String separator) {
        StringBuilder result = new StringBuilder();
        for (Iterator<?> it = items.iterator(); it.hasNext(); ) {
            result.append(it.next());
            if (it.hasNext())
                result.append(separator);
        }
        return result.toString();
    }

    /**
     * @return whether the text ends with a line separator (LF, CR or CR LF)
     */
    public static boolean endsWithLineSeparator(@NotNull String text) {
        return text.endsWith("\n") || text.endsWith("\r");
    }
}

package nortania;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * String helpers.
 */
public final class Strings {

    private Strings() {
    }

    public static boolean isBlank(@Nullable String s) {
        return s == null || s.isBlank();
    }

    @Nullable
    public static String nullIfEmpty(@Nullable String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    @NotNull
    public static String orEmpty(@Nullable String s) {
        return s != null ? s : "";
    }

    /**
     * Returns the text in Unicode normalization form C, so that composed and decomposed characters
     * (as typed, or as some file systems store them) compare equal; null stays null.
     */
    @Nullable
    public static String normalize(@Nullable String s) {
        return s != null ? Normalizer.normalize(s, Normalizer.Form.NFC) : null;
    }

    /**
     * Returns at most maxLength characters of s, starting at index start.
     */
    @NotNull
    public static String truncate(@NotNull String s, int start, int maxLength) {
        return s.substring(start, (int) Math.min(s.length(), (long) start + maxLength));
    }

    /**
     * Returns the value in lower-case hexadecimal, padded with leading zeros to at least the given number of digits.
     */
    @NotNull
    public static String toPaddedHex(int value, int digits) {
        String hex = Integer.toHexString(value);
        return hex.length() >= digits ? hex : "0".repeat(digits - hex.length()) + hex;
    }

    /**
     * Splits s at each occurrence of the separator (taken literally).
     *
     * @param skipEmpty whether empty parts are left out of the result.
     */
    @NotNull
    public static List<String> split(@NotNull String s, @NotNull String separator, boolean skipEmpty) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        while (true) {
            int end = s.indexOf(separator, start);
            String part = end >= 0 ? s.substring(start, end) : s.substring(start);
            if (!skipEmpty || !part.isEmpty()) {
                parts.add(part);
            }
            if (end < 0) {
                return parts;
            }
            start = end + separator.length();
        }
    }
}

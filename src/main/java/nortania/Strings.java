package nortania;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HexFormat;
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
     * Returns the bytes in hexadecimal, two digits each, such as a checksum is shown.
     *
     * @param upperCase whether the digits a-f are upper-case.
     */
    @NotNull
    public static String toHex(@NotNull byte[] bytes, boolean upperCase) {
        HexFormat format = HexFormat.of();
        return (upperCase ? format.withUpperCase() : format).formatHex(bytes);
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

    /**
     * Returns the text without the suffix if it ends with it, ignoring case; else the text itself.
     */
    @NotNull
    public static String removeSuffix(@NotNull String s, @NotNull String suffix) {
        if (s.length() >= suffix.length() && s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length()))
            return s.substring(0, s.length() - suffix.length());
        return s;
    }
    /**
     * Returns the text without any occurrence of the character.
     */
    @NotNull
    public static String removeChar(@NotNull String s, char c) {
        return s.indexOf(c) < 0 ? s : s.replace(String.valueOf(c), "");
    }

    public static boolean contains(@NotNull String s, char c) {
        return s.indexOf(c) >= 0;
    }

    /**
     * @return true if the pattern has an upper-case letter, so that its case is meant literally (a pattern in lower
     * case only ignores case)
     */
    public static boolean isLiteral(@NotNull String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isUpperCase(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns at most the first maxLength characters of s; null gives "".
     */
    @NotNull
    public static String fit(@Nullable String s, int maxLength) {
        if (s == null) {
            return "";
        }
        return s.length() <= maxLength ? s : s.substring(0, maxLength);
    }

    /**
     * Returns the digits of s, in order, with everything else left out; null gives "".
     */
    @NotNull
    public static String parseNumber(@Nullable String s) {
        if (s == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    /**
     * Returns s with pad characters put before it, at least minPadding of them and as many as needed to make it
     * width characters long.
     */
    @NotNull
    public static String padLeft(@NotNull String s, int width, int minPadding, char pad) {
        int count = Math.max(minPadding, width - s.length());
        return String.valueOf(pad).repeat(count) + s;
    }

    /**
     * Returns the details of an error as a sentence to append to its message, in parentheses; null if there are
     * none.
     */
    @Nullable
    public static String formatDetails(@Nullable String details) {
        if (details == null || details.isBlank()) {
            return null;
        }
        return "(" + details.trim() + ")";
    }
}

package nortania;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Compares values in their natural order; strings such as version numbers ("3.8" before "3.20") or file names
 * ("file9" before "file10") compare their runs of digits by numeric value.
 */
public final class VersionComparator {

    /**
     * The order of {@link #compare(String, String)} as a comparator.
     */
    public static final Comparator<String> INSTANCE = VersionComparator::compare;

    private VersionComparator() {
    }

    /**
     * Compare booleans, false first.
     */
    public static int compare(boolean a, boolean b) {
        return Boolean.compare(a, b);
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int compare(@NotNull String a, @NotNull String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            int endA = runEnd(a, i);
            int endB = runEnd(b, j);
            boolean digitsA = isDigit(a.charAt(i));
            boolean digitsB = isDigit(b.charAt(j));
            int result;
            if (digitsA && digitsB) {
                result = compareNumbers(a.substring(i, endA), b.substring(j, endB));
            } else {
                result = a.substring(i, endA).compareTo(b.substring(j, endB));
            }
            if (result != 0) {
                return result;
            }
            i = endA;
            j = endB;
        }
        if (i < a.length() || j < b.length()) {
            return i < a.length() ? 1 : -1;
        }
        return a.compareTo(b);
    }

    /** Returns the end of the run of digits, or of other characters, that starts at index start. */
    private static int runEnd(String s, int start) {
        boolean digits = isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return end;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static int compareNumbers(String a, String b) {
        String x = stripLeadingZeros(a);
        String y = stripLeadingZeros(b);
        return x.length() != y.length() ? Integer.compare(x.length(), y.length()) : x.compareTo(y);
    }

    private static String stripLeadingZeros(String digits) {
        int i = 0;
        while (i < digits.length() - 1 && digits.charAt(i) == '0') {
            i++;
        }
        return digits.substring(i);
    }
}

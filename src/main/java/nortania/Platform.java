/*
 * Answers platform questions from the os.name property, which is read once and lowercased when the
 * class loads; dark-mode support also reads os.version.
 */
package nortania;

import java.util.Locale;

public final class Platform {

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private Platform() {
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isPosix() {
        // Every name that is not Windows counts as POSIX, including an empty or unknown one.
        return !isWindows();
    }

    public static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    /**
     * Whether the system can draw window frames dark: Windows 10 and later.
     */
    public static boolean supportsDarkMode() {
        if (!isWindows()) {
            return false;
        }
        String version = System.getProperty("os.version", "");
        int dot = version.indexOf('.');
        try {
            // Only the major version is compared: "10.0" gives 10 and true, "6.1" gives 6 and
            // false, and a non-numeric major gives false.
            return Integer.parseInt(dot >= 0 ? version.substring(0, dot) : version) >= 10;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}

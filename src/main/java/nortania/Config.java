package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's low-level configuration: a value is read from the system properties under its key, else it is the
 * caller's default.
 */
public final class Config {

    /** The directory the program was started in. */
    public static final String workingDirectory = System.getProperty("user.dir");

    /** The user's home directory. */
    public static final String HOME_DIR = System.getProperty("user.home");

    /** The operating system's id, as the update check sends it ("windows", "macos", "linux", "unix"). */
    public static final String os = OperatingSystem.CURRENT.getId();

    /** The operating system's version. */
    public static final String osVersion = System.getProperty("os.version");

    private static final Logger log = LoggerFactory.getLogger("config");

    private Config() {
    }

    @Nullable
    public static String getString(@NotNull String key, @Nullable String def) {
        String value = System.getProperty(key);
        return value != null ? value : def;
    }

    public static boolean getBoolean(@NotNull String key, boolean def) {
        String value = System.getProperty(key);
        return value != null ? Boolean.parseBoolean(value.trim()) : def;
    }

    /**
     * Returns the integer value of the key, or def if it is not set or no number; the result is limited to
     * [min, max].
     */
    public static int getInt(@NotNull String key, int def, int min, int max) {
        String value = System.getProperty(key);
        int result = def;
        if (value != null) {
            try {
                result = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                log.warn("Invalid value '" + value + "' of " + key);
            }
        }
        return Ranges.clamp(min, result, max);
    }
}

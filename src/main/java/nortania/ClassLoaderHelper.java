package nortania;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Class path diagnostics.
 */
public final class ClassLoaderHelper {

    private ClassLoaderHelper() {
    }

    /**
     * Logs the entries of the class path the program was loaded from, and which loader that is.
     */
    public static void logClassPath(@NotNull ClassLoader loader, @NotNull Logger logger) {
        logger.info("Class loader: " + loader);
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                logger.info("Class path: " + entry);
            }
        }
    }
}

package nortania;

import java.util.List;

import com.sun.jna.NativeLibrary;

/**
 * The native libraries the program calls through JNA (the Windows title bar and registry, the C library), checked
 * once at the start so the log tells which native features are off.
 */
public final class NativeLibraries {

    private NativeLibraries() {
    }

    public static void init() {
        final Logger logger = LoggerFactory.getLogger("startup");
        final List<String> names = Platform.isWindows() ? List.of("dwmapi", "advapi32") : List.of("c");
        for (String name : names) {
            try {
                NativeLibrary.getInstance(name);
                logger.info("Native library " + name + " available");
            } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
                logger.warn("Native library " + name + " not available: " + e.getMessage());
            }
        }
    }
}

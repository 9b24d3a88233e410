package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.app.gui.theme.QPropertyTheme;
import com.miratra.app.gui.theme.ThemeManager;

/**
 * Applies a theme file to the display: the user's own theme file in the settings directory, or a theme resource of
 * the program. Without a file the system's look stays.
 */
public final class ThemeLoader {
    private static final Logger LOG = LoggerFactory.getLogger("theme");

    @Nullable
    private ThemeManager manager;

    /**
     * Loads the theme file (a file path, else a class path resource) and makes it the display's theme; null, or a
     * file that cannot be read, leaves the system's look.
     */
    public void apply(@NotNull Display display, @Nullable String themePath) {
        if (manager == null) {
            manager = new ThemeManager(display);
        }
        final Properties properties = themePath != null ? load(themePath) : null;
        manager.setTheme(properties != null ? new QPropertyTheme(properties) : null);
    }

    @Nullable
    private static Properties load(@NotNull String themePath) {
        final Properties properties = new Properties();
        Path file = null;
        try {
            file = Paths.get(themePath);
        } catch (RuntimeException e) {
            // not a file name: a resource
        }
        try (InputStream in = file != null && Files.isRegularFile(file)
                              ? Files.newInputStream(file)
                              : ThemeLoader.class.getClassLoader().getResourceAsStream(themePath)) {
            if (in == null) {
                LOG.warn("Theme file " + themePath + " not found");
                return null;
            }
            properties.load(in);
            return properties;
        } catch (IOException e) {
            LOG.warn("Failed to read theme file " + themePath, e);
            return null;
        }
    }
}

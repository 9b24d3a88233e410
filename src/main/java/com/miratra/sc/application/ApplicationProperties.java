package com.miratra.sc.application;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

import nortania.SettingsStore;

/**
 * The program's properties file in its settings directory. Its entries become system properties (unless set with
 * -D already), so that they are the values of the program's low-level configuration ({@code Config}).
 */
public class ApplicationProperties {

    private final Path propertiesFile;
    private final Path vmOptionsFile;
    private SettingsStore settingsStore = new SettingsStore(new Properties());

    public ApplicationProperties(@NotNull ApplicationPaths paths, @NotNull String propertiesFileName,
                                 @NotNull String vmOptionsFileName) {
        this.propertiesFile = paths.getSettingsDirectory().resolve(propertiesFileName);
        this.vmOptionsFile = paths.getSettingsDirectory().resolve(vmOptionsFileName);
    }

    /**
     * Reads the properties file, if there is one; a file that cannot be read is reported on the error output and
     * left out.
     */
    public void load() {
        final Properties properties = new Properties();
        if (Files.isRegularFile(propertiesFile)) {
            try (InputStream in = Files.newInputStream(propertiesFile)) {
                properties.load(in);
            } catch (IOException | IllegalArgumentException e) {
                System.err.println("Could not read " + propertiesFile + ": " + e.getMessage());
            }
        }
        for (String key : properties.stringPropertyNames()) {
            if (System.getProperty(key) == null) {
                System.setProperty(key, properties.getProperty(key));
            }
        }
        settingsStore = new SettingsStore(properties);
    }

    @NotNull
    public SettingsStore getSettingsStore() {
        return settingsStore;
    }

    /**
     * Returns the file with the JVM options the launcher reads for this user.
     */
    @NotNull
    public Path getVmOptionsFile() {
        return vmOptionsFile;
    }
}

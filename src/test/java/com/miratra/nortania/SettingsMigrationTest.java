/*
 * Runs the program as a separate JVM with user.home set to a temporary directory, lays out older
 * settings beneath it, and checks what the first start copies into ~/.config/nortania/4.2. A 4.1
 * YAML folder wins over a 3.x XML folder and its license file is left behind; with no 4.x folder
 * the 3.x XML files are copied and own-light.theme appears as well.
 */
package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The first start of this version takes over the settings of an older one (on Linux: 4.1/4, 3.5-3.1, ~/.nortania/3). */
class SettingsMigrationTest {

    /**
     * New for each test; start passes it as user.home, so the old folders and the new one all lie
     * beneath it.
     */
    @TempDir
    Path home;

    @Test
    void theYamlFilesOf41AreTakenOverBeforeAnyOlderOnesAndTheirLicenceIsRefused() throws Exception {
        Path old = Files.createDirectories(home.resolve(".config/nortania/4.1"));
        Files.writeString(old.resolve("preferences.yml"), "mode:\n  licenseType: NON_COMMERCIAL\n  setupDone: true\n");
        Files.writeString(old.resolve("license"), "NortaNia licence");
        // A 3.x settings.xml is present too, so finding no settings.xml in the new folder below
        // proves the 4.1 folder was chosen over it.
        Files.writeString(Files.createDirectories(home.resolve(".nortania/3")).resolve("settings.xml"), "<settings/>");

        Path settings = start();
        assertEquals(Files.readString(old.resolve("preferences.yml")), Files.readString(settings.resolve("preferences.yml")));
        assertFalse(Files.exists(settings.resolve("settings.xml")));
        assertFalse(Files.exists(settings.resolve("license")));
    }

    @Test
    void withoutA4xFolderTheXmlFilesOf3xAreTakenOver() throws Exception {
        Path old = Files.createDirectories(home.resolve(".nortania/3"));
        Files.writeString(old.resolve("settings.xml"), "<settings/>");
        Files.writeString(old.resolve("projects.xml"), "<projects/>");

        Path settings = start();
        assertEquals("<settings/>", Files.readString(settings.resolve("settings.xml")));
        assertEquals("<projects/>", Files.readString(settings.resolve("projects.xml")));
        assertTrue(Files.isRegularFile(settings.resolve("own-light.theme")));
    }

    /** Starts the program as a user does, with --write-default-theme-file, which ends once the settings are set up. */
    private Path start() throws Exception {
        // Same java binary and class path as the test, but its own process, so the program
        // resolves its folders against the temporary user.home; output and errors both go to
        // out.txt.
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home, NortaNia.class.getName(),
                "--write-default-theme-file").redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile());
        // Without XDG_CONFIG_HOME the config folder falls back to .config under the home
        // directory, which the path returned below assumes.
        builder.environment().remove("XDG_CONFIG_HOME");
        Process process = builder.start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // A non-zero exit fails with the program's captured output as the message.
        assertEquals(0, process.exitValue(), Files.readString(home.resolve("out.txt")));
        return home.resolve(".config/nortania/4.2");
    }
}

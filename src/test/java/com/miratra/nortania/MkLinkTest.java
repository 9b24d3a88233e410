/*
 * Runs MkLink as a separate Java process with the test's class path and checks its exit status and
 * the symbolic link it leaves behind.
 */
package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MkLinkTest {

    @TempDir
    Path dir;

    /**
     * Builds the command from the running JVM's java binary and class path, lets the child's
     * output go to the test's own, and returns the exit status.
     */
    private static int mkLink(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), MkLink.class.getName()));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    @Test
    void createsASymbolicLinkAndAnswersWrongArguments() throws Exception {
        Path target = Files.writeString(dir.resolve("target.txt"), "x");
        Path link = dir.resolve("link");
        // Exit status 0, and the link reads back as the target path given.
        assertEquals(0, mkLink(link.toString(), target.toString()));
        assertEquals(target, Files.readSymbolicLink(link));

        // A second call with the same link path exits with 255.
        assertEquals(255, mkLink(link.toString(), target.toString()), "the link exists already");
        // A single argument exits with 254 and creates nothing, not even a dangling link.
        assertEquals(254, mkLink(dir.resolve("other").toString()));
        assertFalse(Files.exists(dir.resolve("other"), java.nio.file.LinkOption.NOFOLLOW_LINKS));
    }
}

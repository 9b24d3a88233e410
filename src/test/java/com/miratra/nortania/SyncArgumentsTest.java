/*
 * Checks how SyncArguments turns command-line words into a compare of two or three files or
 * directories. Each parse call registers the options on a fresh jopt-simple OptionParser, parses
 * the words and lets SyncArguments read the result, so no state is shared between calls. Relative
 * words resolve against --root, a directory beside a file takes the file's name, and equal paths
 * yield no compare.
 */
package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import joptsimple.OptionParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyncArgumentsTest {

    @TempDir
    Path dir;

    private SyncArguments parse(String... args) {
        OptionParser parser = new OptionParser();
        SyncArguments arguments = new SyncArguments();
        // Registration must come before parser.parse, since jopt-simple rejects options it was not
        // told about.
        arguments.registerOptions(parser);
        arguments.parseOptions(parser.parse(args));
        return arguments;
    }

    @Test
    void pathsSetTheModeAndRelativePathsResolveAgainstTheRoot() throws Exception {
        Path left = Files.writeString(dir.resolve("left.txt"), "a");
        Path right = Files.writeString(dir.resolve("right.txt"), "b");
        Path merge = Files.writeString(dir.resolve("merge.txt"), "c");
        Path dirA = Files.createDirectory(dir.resolve("a"));
        Path dirB = Files.createDirectory(dir.resolve("b"));
        String root = "--root=" + dir;

        SyncArguments files = parse(root, "left.txt", "right.txt");
        assertTrue(files.isCopyToFile());
        assertEquals(left, files.getLeftPath());
        assertEquals(right, files.getRightPath());

        SyncArguments dirs = parse(root, "--wait-until-exit", "a", "b");
        assertTrue(dirs.isBothDirectories());
        assertTrue(dirs.isWaitUntilExit());
        assertArrayEquals(new String[] {dirA.toString(), dirB.toString()}, dirs.toArray());

        // After -- every word is a path; with three paths the third becomes the base of a
        // three-way compare.
        SyncArguments threeWay = parse(root, "--", left.toString(), "right.txt", "merge.txt");
        assertTrue(threeWay.isThreeWay());
        assertEquals(merge, threeWay.getBasePath());

        // a directory beside a file is completed with the file's name
        SyncArguments dirAndFile = parse(root, "a", "left.txt");
        assertTrue(dirAndFile.isCopyToFile());
        assertEquals(dirA.resolve("left.txt"), dirAndFile.getLeftPath());
    }

    @Test
    void theSamePathTwiceIsNotCompared() throws Exception {
        Path file = Files.writeString(dir.resolve("same.txt"), "a");
        // Two equal paths leave only the left one set: no file compare and a null right path.
        SyncArguments same = parse(file.toString(), file.toString());
        assertFalse(same.isCopyToFile());
        assertNull(same.getRightPath());

        Files.writeString(dir.resolve("other.txt"), "b");
        // The base equals the left path, so the three-way compare and its base path are dropped.
        SyncArguments baseIsLeft = parse("--root=" + dir, "same.txt", "other.txt", "same.txt");
        assertFalse(baseIsLeft.isThreeWay());
        assertNull(baseIsLeft.getBasePath());

        assertNull(parse().getLeftPath());
    }
}

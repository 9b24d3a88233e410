/*
 * Tests ArchiveOpener on real archives built in a JUnit temp directory: zip, tar, tar.gz and .tgz,
 * gz, 7z through the external 7z program, and .eml messages. Most tests build the same small tree
 * (a.txt holding A, a sub directory, sub/b.txt holding B), and browse opens it, lists each level
 * with scanTree, descends with forEntry, and compares the bytes copied out through wrapEntry with
 * what went in. Further tests cover refusing non-archives, detection by content when forced, and
 * SevenZipCommand's version parsing and failure.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.encoding.io.StreamException;

class ArchiveOpenerTest {

    /**
     * Mixes CRLF and LF, so the byte-exact comparisons also catch any line-ending conversion
     * during extraction. The 16 bytes are checked against the listed size.
     */
    private static final byte[] A = "alpha\r\nline two\n".getBytes(StandardCharsets.UTF_8);
    private static final byte[] B = "beta in sub".getBytes(StandardCharsets.UTF_8);

    @TempDir
    Path dir;

    /** The opener as ViewContext makes it: the tools' 7z, a temp directory, the background executor. */
    private ArchiveOpener opener() {
        // A new opener per call, built the way ViewContext builds one: temp files go under dir/tmp
        // and background tasks run on BackgroundExecutor.INSTANCE.
        ToolsStore tools = new ToolsStore(ConfigStore.createSettings(), null);
        return new ArchiveOpener(tools, new FileOperations(), () -> dir.resolve("tmp"), BackgroundExecutor.INSTANCE::execute);
    }

    private static FileEntry2 entry(ArchiveListing listing, String name) {
        // Linear search by exact name; on a miss the AssertionError shows the whole listing.
        for (FileEntry2 e : listing.getEntries())
            if (e.getName().equals(name))
                return e;
        throw new AssertionError(name + " not in " + listing.getEntries());
    }

    private static Set<String> names(ArchiveListing listing) {
        // A TreeSet keeps the names sorted, so failure messages list them in a stable order.
        Set<String> names = new TreeSet<>();
        listing.getEntries().forEach(e -> names.add(e.getName()));
        return names;
    }

    private byte[] copyOut(ArchiveItem folder, FileEntry2 e) throws IOException {
        // The nanoTime suffix gives each copy its own target file in the test's directory.
        Path target = dir.resolve("out-" + System.nanoTime());
        CopyStrategy source = folder.wrapEntry(e);
        try {
            source.copyTo(target, true, new FileOperations(), ProgressMonitor.SILENT, Cancellation.NONE);
        } finally {
            // The copy source is closed even when copyTo throws.
            source.close();
        }
        return Files.readAllBytes(target);
    }

    /** Browses: a.txt and sub/ at the top, b.txt inside sub, back out; both entries copy out as they went in. */
    private void browse(Path archive) throws IOException {
        ArchiveItem root = opener().openArchive(archive, false);
        assertNotNull(root, archive.toString());
        ArchiveListing top = root.scanTree();
        // containsAll rather than equality, because a level may list extra entries such as "..".
        assertTrue(names(top).containsAll(Set.of("a.txt", "sub")), names(top).toString());
        assertEquals(A.length, entry(top, "a.txt").getSize());
        assertTrue(entry(top, "sub").isDirectory());
        assertArrayEquals(A, copyOut(root, entry(top, "a.txt")));
        ArchiveItem sub = root.forEntry(entry(top, "sub"));
        ArchiveListing inner = sub.scanTree();
        assertTrue(names(inner).contains("b.txt"), names(inner).toString());
        assertArrayEquals(B, copyOut(sub, entry(inner, "b.txt")));
        // Following the sub level's ".." entry must lead back to a level with the root's path
        // string.
        assertEquals(root.getPathString(), sub.forEntry(entry(inner, "..")).getPathString());
    }

    private Path zip(String name) throws IOException {
        Path zip = dir.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write(A);
            // An explicit "sub/" directory entry, so the top level lists sub as a directory.
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/b.txt"));
            out.write(B);
        }
        return zip;
    }

    private Path tar(String name, boolean gzip) throws IOException {
        Path tar = dir.resolve(name);
        OutputStream file = Files.newOutputStream(tar);
        // Closing the tar stream also finishes the gzip stream and closes the file.
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(gzip ? new GZIPOutputStream(file) : file)) {
            for (String[] e : new String[][] {{"a.txt", "A"}, {"sub/", null}, {"sub/b.txt", "B"}}) {
                TarArchiveEntry entry = new TarArchiveEntry(e[0]);
                // The directory entry gets zero bytes; a tar entry name ending in "/" marks a
                // directory.
                byte[] data = e[1] == null ? new byte[0] : e[1].equals("A") ? A : B;
                // Tar writes the size into the entry header, so it must be set before
                // putArchiveEntry.
                entry.setSize(data.length);
                out.putArchiveEntry(entry);
                out.write(data);
                out.closeArchiveEntry();
            }
        }
        return tar;
    }

    @Test
    void browsesAndCopiesOutOfZip() throws IOException {
        browse(zip("t.zip"));
    }

    @Test
    void browsesAndCopiesOutOfTarAndTarGz() throws IOException {
        // The same content under three names; both gzip spellings must be recognized.
        browse(tar("t.tar", false));
        browse(tar("t.tar.gz", true));
        browse(tar("t.tgz", true));
    }

    @Test
    void browsesAndCopiesOutOfGz() throws IOException {
        // A plain gz file lists one entry, named after the file with ".gz" removed.
        Path gz = dir.resolve("notes.txt.gz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(gz))) {
            out.write(A);
        }
        ArchiveItem root = opener().openArchive(gz, false);
        assertNotNull(root);
        ArchiveListing listing = root.scanTree();
        assertArrayEquals(A, copyOut(root, entry(listing, "notes.txt")));
        // as TransferTask unpacks selected entries into a directory (that is not there yet)
        Path target = dir.resolve("unpacked");
        // Unpacks into a directory that does not exist yet; errors() fails the test on any error
        // callback, and scanPaths must report success.
        assertTrue(root.createCopyTarget().scanPaths(Set.of(entry(listing, "notes.txt")), target, new FileOperations(),
            ProgressMonitor.SILENT, Cancellation.NONE, errors()));
        assertArrayEquals(A, Files.readAllBytes(target.resolve("notes.txt")));
    }

    @Test
    void browsesAndCopiesOutOf7zThroughThe7zProgram() throws Exception {
        // createDirectories makes both src and src/sub. 7z runs with src as its working directory,
        // so the archive stores the relative paths a.txt and sub/b.txt.
        Path src = Files.createDirectories(dir.resolve("src/sub"));
        Files.write(src.getParent().resolve("a.txt"), A);
        Files.write(src.resolve("b.txt"), B);
        Path archive = dir.resolve("t.7z");
        // Needs the 7z program at this absolute path. Reading all output drains the pipe, so the
        // process cannot stall on a full buffer before waitFor.
        Process p = new ProcessBuilder("/usr/bin/7z", "a", archive.toString(), "a.txt", "sub")
            .directory(src.getParent().toFile()).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        browse(archive);
    }

    @Test
    void browsesEmlAsMessageTextAndAttachments() throws IOException {
        Path eml = dir.resolve("m.eml");
        // A multipart message with a text body and two attachments both named a.txt. The first is
        // base64-encoded A, the second is plain text. The listing must show the body as
        // message.txt and rename the duplicate to a(1).txt.
        Files.write(eml, ("Date: Thu, 10 Dec 2026 10:00:00 +0000\r\nFrom: a@example.org\r\nTo: b@example.org\r\nSubject: Hi\r\nMIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed; boundary=XX\r\n\r\n"
            + "--XX\r\nContent-Type: text/plain\r\n\r\nHello there\r\n"
            + "--XX\r\nContent-Type: application/octet-stream\r\nContent-Disposition: attachment; filename=\"a.txt\"\r\n"
            + "Content-Transfer-Encoding: base64\r\n\r\n"
            + java.util.Base64.getEncoder().encodeToString(A) + "\r\n"
            + "--XX\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=\"a.txt\"\r\n\r\nsecond\r\n"
            + "--XX--\r\n").getBytes(StandardCharsets.US_ASCII));
        ArchiveItem root = opener().openArchive(eml, false);
        assertNotNull(root);
        ArchiveListing listing = root.scanTree();
        // The base64 attachment must decode back to A byte for byte.
        assertArrayEquals(A, copyOut(root, entry(listing, "a.txt")));
        assertTrue(names(listing).containsAll(Set.of("message.txt", "a.txt", "a(1).txt")), names(listing).toString());
        assertArrayEquals("second".getBytes(StandardCharsets.US_ASCII), copyOut(root, entry(listing, "a(1).txt")));
    }

    @Test
    void noArchiveIsNotOpenedButForcedDetectionUsesTheMagicBytes() throws IOException {
        // A ".zip" name over plain text is refused: openArchive returns null rather than throwing.
        Path text = Files.write(dir.resolve("plain.zip"), "just text, no archive".getBytes(StandardCharsets.UTF_8));
        assertNull(opener().openArchive(text, false));
        assertNull(opener().openArchive(Files.write(dir.resolve("plain.txt"), A), false));
        // A zip without the .zip extension opens only when forced (Goto).
        Path renamed = Files.move(zip("x.zip"), dir.resolve("x.bin"));
        assertNull(opener().openArchive(renamed, false));
        // When forced, content detection picks the zip handler despite the ".bin" name, and the
        // gzip tar handler for the gzip tar.
        assertTrue(opener().openArchive(renamed, true) instanceof ZipSource);
        assertTrue(opener().openArchive(tar("y.bin", true), true) instanceof TarGzFileSystem);
    }

    /**
     * A dynamic proxy that implements every CopyErrorHandler method by throwing, so any error
     * callback fails the test with the method name and its arguments.
     */
    private static CopyErrorHandler errors() {
        return (CopyErrorHandler) Proxy.newProxyInstance(CopyErrorHandler.class.getClassLoader(),
            new Class<?>[] {CopyErrorHandler.class}, (proxy, method, args) -> {
                throw new AssertionError("unexpected " + method.getName() + " " + java.util.Arrays.toString(args));
            });
    }

    @Test
    void sevenZipVersionCheckAcceptsExactly920AndFailsOnNonZeroExit() {
        // Feeds a version banner straight into handleStdoutLine without running the program: 9.20
        // passes the check and 9.04 beta does not.
        SevenZipCommand command = new SevenZipCommand("/usr/bin/7z", "i", BackgroundExecutor.INSTANCE::execute);
        command.handleStdoutLine("7-Zip 9.20  Copyright (c) 1999-2010 Igor Pavlov  2010-11-18");
        assertTrue(command.isVersionAtLeast920());
        SevenZipCommand old = new SevenZipCommand("/usr/bin/7z", "i", BackgroundExecutor.INSTANCE::execute);
        old.handleStdoutLine("7-Zip 9.04 beta  Copyright (c) 1999-2009 Igor Pavlov  2009-05-30");
        assertFalse(old.isVersionAtLeast920());
        // Running extraction on an archive that does not exist must raise StreamException.
        SevenZipCommand broken = new SevenZipCommand("/usr/bin/7z", "x", BackgroundExecutor.INSTANCE::execute);
        broken.addArgument(dir.resolve("missing.7z").toString());
        assertThrows(StreamException.class, broken::execute);
    }
}

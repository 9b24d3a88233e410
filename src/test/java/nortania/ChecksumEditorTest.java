package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Calculate Checksum" of selected files and "Edit" with the editor configured for the file's pattern. */
class ChecksumEditorTest {

    @TempDir
    Path dir;

    /** The rows the task hands to the checksum dialog it opens. */
    @SuppressWarnings("unchecked")
    private static List<ChecksumRecord> rows(Callback callback) throws Exception {
        for (Field field : callback.getClass().getDeclaredFields()) {
            if (List.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return (List<ChecksumRecord>) field.get(callback);
            }
        }
        throw new AssertionError("no rows");
    }

    @Test
    void computesTheChecksumsOfEachSelectedFile() throws Exception {
        Files.writeString(dir.resolve("abc.txt"), "abc");
        Files.write(dir.resolve("empty"), new byte[0]);
        Set<FileEntry2> files = new LinkedHashSet<>(List.of(FileEntry2.named("abc.txt"), FileEntry2.named("empty")));

        Callback done = new ChecksumTask(null, files, LocalFileSystem.fromPath(dir), dir, null)
                .run(ProgressMonitor.SILENT, Cancellation.NONE);
        List<ChecksumRecord> rows = rows(done);

        assertEquals(2, rows.size());
        ChecksumRecord abc = rows.get(0);
        assertEquals("abc.txt", abc.name);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", abc.md5);
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", abc.sha1);
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", abc.sha256);
        assertEquals("empty", rows.get(1).name);
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", rows.get(1).md5);
    }

    @Test
    void editsWithTheEditorOfTheFirstMatchingPatternAndTheFileInItsPlaceholder() throws Exception {
        Path out = dir.resolve("args.txt");
        Path script = Files.writeString(dir.resolve("edit.sh"), "#!/bin/sh\nprintf '%s|' \"$@\" > '" + out + "'\n");
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwx------"));
        ConfigStore store = ConfigStore.createSettings().getStore("editors");
        store.write(() -> {
            ConfigSection md = store.addSection();
            md.putString("pattern", "*.md");
            md.putString("command", script.toString());
            md.putString("parameters", "-n ${file}");
            ConfigSection other = store.addSection();
            other.putString("pattern", "*.txt");
            other.putString("command", "/nonexistent");
            return null;
        });
        ExternalEditors editors = new ExternalEditors(store);

        assertTrue(editors.findCommands("a.doc").isEmpty());
        List<?> commands = editors.findCommands("read me.md");
        assertEquals(1, commands.size());

        Shell shell = new Shell(Display.getDefault());
        try {
            Path file = dir.resolve("read me.md");
            EditAction.launch((ResolvedCommand) commands.get(0), file, Runnable::run, new PanelContext(shell));
            long end = System.currentTimeMillis() + 10_000;
            while (!(Files.exists(out) && Files.size(out) > 0) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals("-n|" + file + "|", Files.readString(out));
        } finally {
            shell.dispose();
        }
    }
}

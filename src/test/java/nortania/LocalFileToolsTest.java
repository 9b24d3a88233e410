/*
 * Exercises local file helpers against a temporary directory. One part reads a text through a
 * size-limited or a length-counting stream. The other deletes files and directories through
 * FileDeleter, which reports each failure to a CopyErrorHandler. The handler here is a dynamic
 * proxy that counts its calls, so a test can check how many failures were reported and whether the
 * chosen answer made deletion continue or stop.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.miratra.encoding.io.ReaderFactory;
import com.miratra.util.io.SizeLimitExceededException;
import com.miratra.util.io.StreamSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalFileToolsTest {

    /**
     * Decodes every stream as UTF-8, so for the ASCII text used here the byte counts equal the
     * character counts.
     */
    private static final ReaderFactory UTF8 = in -> new InputStreamReader(in, StandardCharsets.UTF_8);

    @TempDir
    Path dir;

    /** An error handler that answers every failure with the given choice and counts the failures. */
    private static CopyErrorHandler answering(UserChoice choice, int[] failures) {
        // Every interface method, whatever it is, returns the same choice; the count lives in a
        // one-element array because a lambda can only capture effectively final locals.
        return (CopyErrorHandler) Proxy.newProxyInstance(CopyErrorHandler.class.getClassLoader(),
                new Class[] {CopyErrorHandler.class}, (proxy, method, args) -> {
                    failures[0]++;
                    return choice;
                });
    }

    @Test
    void readsATextUpToItsSizeLimit() throws Exception {
        Path file = Files.writeString(dir.resolve("a.txt"), "one\ntwo\n");
        StreamSource source = StreamSource.of(file);
        // The text is exactly 8 bytes, so a limit of 8 reads it and a limit of 7 throws; the
        // trailing empty entry is what follows the last line end.
        TextFile text = TextFile.read(new SizeLimitedStream(source, 8), UTF8, null, null, Cancellation.NONE);
        assertEquals(List.of("one\n", "two\n", ""), text.getLines());

        assertThrows(SizeLimitExceededException.class,
                () -> TextFile.read(new SizeLimitedStream(source, 7), UTF8, null, null, Cancellation.NONE));

        LengthCountingStream counted = new LengthCountingStream(source);
        TextFile.read(counted, UTF8, null, null, Cancellation.NONE);
        // After a full read, the counting stream reports all 8 bytes.
        assertEquals(8, counted.getStreamLength());
    }

    @Test
    void deletesAndAsksOnFailure() throws Exception {
        Path tree = Files.createDirectories(dir.resolve("tree/sub"));
        Path file = Files.writeString(tree.resolve("f.txt"), "x");
        FileDeleter deleter = new FileDeleter(new FileOperations());
        int[] failures = {0};

        // Deleting a plain file succeeds without asking the handler, so the counter stays at 0.
        assertTrue(deleter.tryDelete(file, false, true, answering(UserChoice.ABORT, failures)));
        assertFalse(Files.exists(file));
        assertEquals(0, failures[0]);

        // a directory that is not empty can't be deleted: skipping goes on, aborting stops
        Path notEmpty = tree.getParent();
        // tree's parent still holds sub, so each attempt fails and asks the handler once: SKIP
        // makes tryDelete return true, ABORT false, giving 2 failures in all, and sub survives
        // both.
        assertTrue(deleter.tryDelete(notEmpty, true, true, answering(UserChoice.SKIP, failures)));
        assertFalse(deleter.tryDelete(notEmpty, true, true, answering(UserChoice.ABORT, failures)));
        assertEquals(2, failures[0]);
        assertTrue(Files.exists(tree));
    }
}

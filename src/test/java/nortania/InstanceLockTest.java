package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.nortania.SyncArguments;
import com.miratra.sc.application.ApplicationPaths;

/** One instance per settings directory: the second start finds the lock and hands its paths to the first. */
class InstanceLockTest {

    @TempDir
    Path dir;

    @Test
    void aSecondStartFindsTheLockAndHandsItsPathsToTheRunningOne() throws Exception {
        // Settings and lock live under the temporary directory, away from any real installation.
        ApplicationPaths paths = ApplicationPaths.create("nortania", dir);
        Files.createDirectories(paths.getSettingsDirectory());
        Path left = Files.createDirectory(dir.resolve("left"));
        Path right = Files.createDirectory(dir.resolve("right"));

        // the first start: takes the lock, runs the command server
        assertTrue(new LockFile(InstanceLock.getLockPath(paths)).tryLock(true));
        // The server belongs to the instance that holds the lock; connect finds it through the
        // same paths.
        CommandServer server = InstanceLock.installCommandServer(paths, BackgroundExecutor.INSTANCE);
        List<List<String>> received = new CopyOnWriteArrayList<>();
        server.addCommand(new CommandServer.Command() {
            public String getName() {
                // The name must be "open": the second test shows that connect fails without this
                // command.
                return "open"; // as CommandRegistrar's command, which hands them to MainController.handleRequest
            }

            public boolean execute(List<String> arguments) {
                // A copy is kept, so later changes to the passed list can't alter what was
                // recorded.
                received.add(new ArrayList<>(arguments));
                return true;
            }
        });

        // the second start: the lock is held, so it connects
        assertFalse(new LockFile(InstanceLock.getLockPath(paths)).tryLock(true));
        // The assertion right after connect shows that connect returns only after the command has
        // run. The list is thread-safe because execute runs on the server's side.
        assertTrue(InstanceLock.connect(new SyncArguments(List.of(left.toString(), right.toString())), paths));
        assertEquals(List.of(List.of(left.toString(), right.toString())), received);
        // The received strings must rebuild the same SyncArguments, in the same order.
        SyncArguments handed = new SyncArguments(received.get(0));
        assertEquals(List.of(left.toString(), right.toString()), List.of(handed.toArray()));
    }

    @Test
    void withoutARunningInstanceOrItsCommandTheHandOverFails() throws Exception {
        ApplicationPaths paths = ApplicationPaths.create("nortania", dir);
        Files.createDirectories(paths.getSettingsDirectory());
        SyncArguments arguments = new SyncArguments(List.of(dir.toString()));
        // With no server running, connect returns false instead of throwing.
        assertFalse(InstanceLock.connect(arguments, paths));

        // a server that has no "open" command answers "unknown"
        InstanceLock.installCommandServer(paths, BackgroundExecutor.INSTANCE);
        // A server that answers "unknown" makes connect fail just as a missing server does.
        assertFalse(InstanceLock.connect(arguments, paths));
    }
}

/*
 * Checks that SessionSettings persists through a ConfigSection file. Values set on one instance
 * are read by a second instance opened on the same file, with no save call in between. It also
 * covers a damaged file, which is copied aside to a .bak file while the settings start at their
 * defaults, and an old "ssh" section, which is read as SFTP profiles.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsStorageTest {

    @TempDir
    Path dir;

    @Test
    void sessionSettingsAreSavedAndReadBackAtTheNextStart() throws Exception {
        Path file = dir.resolve("state.yml");
        Path folder = Files.createDirectory(dir.resolve("work"));
        SessionSettings session = new SessionSettings(ConfigSection.open(file));
        session.setLastUsedRight(true);
        session.getLeftDir().setLastDir(folder);
        session.getSftpProfiles().addProfile(new SftpProfile("box", "127.0.0.1", 2222, "tester", null));

        // A second instance on the same file stands for the next start; setting the left directory
        // is expected to have added it to the recent paths as well.
        SessionSettings next = new SessionSettings(ConfigSection.open(file));
        assertTrue(next.isLastUsedRight());
        assertEquals(folder, next.getLeftDir().getLastDir());
        assertEquals(List.of(folder), next.getRecentPaths().getPaths());
        SftpProfile profile = (SftpProfile) next.getSftpProfiles().getProfileList().get(0);
        assertEquals("127.0.0.1", profile.server);
        assertEquals(2222, profile.port);
        assertEquals("tester", profile.user);
    }

    @Test
    void aDamagedFileIsKeptAsideAndTheSettingsStartEmpty() throws Exception {
        // The unclosed flow sequence makes the YAML unreadable; the test expects the default false
        // and the original text kept in state.yml.bak.
        Path file = Files.writeString(dir.resolve("state.yml"), "lastUsedSide: [unclosed\n  : :");
        SessionSettings session = new SessionSettings(ConfigSection.open(file));
        assertFalse(session.isLastUsedRight());
        assertEquals("lastUsedSide: [unclosed\n  : :", Files.readString(dir.resolve("state.yml.bak")));

        // the old 'ssh' section is taken over as 'sftp'
        Path old = Files.writeString(dir.resolve("old.yml"), "ssh:\n  profiles:\n  - name: box\n    server: host\n    port: 22\n    user: me\n");
        SessionSettings migrated = new SessionSettings(ConfigSection.open(old));
        // The single profile under "ssh" is expected to appear among the SFTP profiles.
        assertEquals(1, migrated.getSftpProfiles().getProfileList().size());
    }
}

/*
 * Checks how the licence state is stored and read back, using a temporary directory. Each test
 * builds SyncOptions on that directory, changes the stored licence choice through SettingsAccess,
 * and reads the resulting SyncState with getState. startedMode rebuilds ModeSettings from disk the
 * way a fresh start does, so a choice that shows up there must have been stored, not just held in
 * memory. The tests cover the non-commercial choice, the thirty-day evaluation and its expiry, and
 * licence files, which the tests expect import to refuse.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.nortania.SyncModel;
import com.miratra.sc.application.ApplicationPaths;

/** The licence state as the start determines it (NortaNiaApp.prepareSync) and the wizard's choice stores it. */
class LicenseStateTest {

    @TempDir
    Path dir;

    /**
     * Each call gives a separate, fresh read of the stored mode settings, so a test can compare
     * what one instance wrote with what a later start sees.
     */
    private ModeSettings startedMode() throws java.io.IOException {
        // what NortaNiaApp does at each start: the settings directory made if missing, its settings read afresh
        ApplicationPaths paths = ApplicationPaths.create("nortania", dir);
        Files.createDirectories(paths.getSettingsDirectory());
        // The empty TreeSet gives the model nothing to compare; only its compare engine's mode
        // settings are used.
        return new SyncModel(new TreeSet<>(), paths).getCompareEngine().getModeSettings();
    }

    @Test
    void nonCommercialUseChosenInTheSetupHoldsAcrossARestart() throws Exception {
        SyncOptions options = new SyncOptions(dir, AppInfo.getInstance());
        ModeSettings mode = startedMode();
        // A fresh directory holds no stored choice, so both needsSetup and isFirstSetup are
        // expected to be true before anything is applied.
        assertTrue(options.getState(mode, true).needsSetup());
        assertTrue(options.getState(mode, true).isFirstSetup());

        // The choice is applied to the first ModeSettings, but the check below reads a second one
        // built by startedMode, so it passes only if the choice reached storage.
        new SettingsAccess(options).applyLicenseType(mode, ModeSettings.LicenseType.NON_COMMERCIAL);

        SyncState next = options.getState(startedMode(), true);
        assertEquals(SyncState.Kind.NON_COMMERCIAL, next.getKind());
        assertFalse(next.needsSetup());
    }

    @Test
    void theEvaluationEndsThirtyDaysAfterItWasFirstChosen() throws Exception {
        SyncOptions options = new SyncOptions(dir, AppInfo.getInstance());
        // Here ModeSettings sits directly on a ConfigSection file, so the test can overwrite the
        // stored evaluationStart below without a restart.
        ConfigSection section = ConfigSection.open(dir.resolve("mode.yml"));
        ModeSettings mode = new ModeSettings(section);
        SettingsAccess access = new SettingsAccess(options);

        access.applyLicenseType(mode, ModeSettings.LicenseType.EVALUATION);
        SyncState state = options.getState(mode, true);
        assertEquals(SyncState.Kind.EVALUATION, state.getKind());
        // toDays truncates, so a span of 30 days plus some hours still counts as 30; the
        // expiration date must lie thirty whole days after the stored start.
        long days = TimeUnit.MILLISECONDS.toDays(state.getExpirationDate().getTime() - mode.getEvaluationStart().getTime());
        assertEquals(30, days);

        // 31 days later: over, the setup is needed again, and choosing the evaluation again does not restart it
        section.putString("evaluationStart", Long.toString(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)));
        // A start 31 days back lies one day past the thirty-day limit, so the kind turns
        // EVALUATION_EXPIRED.
        assertEquals(SyncState.Kind.EVALUATION_EXPIRED, options.getState(mode, true).getKind());
        assertTrue(options.getState(mode, true).needsSetup());
        // The same mode object is reused, so applyLicenseType sees the start that was backdated
        // above.
        access.applyLicenseType(mode, ModeSettings.LicenseType.EVALUATION);
        assertTrue(options.getState(mode, true).needsSetup());

        // a changed start value counts as ended
        section.putString("evaluationStart", "soon");
        // "soon" is not a number of milliseconds; getState is expected to report it as expired
        // rather than fail.
        assertEquals(SyncState.Kind.EVALUATION_EXPIRED, options.getState(mode, true).getKind());
    }

    @Test
    void aLicenceFileIsAlwaysRefusedAndNoLicenceIsMade() throws Exception {
        SyncOptions options = new SyncOptions(dir, AppInfo.getInstance());
        // Licence files go to this settings subfolder, so the check after the imports can look
        // there for a file that must not exist.
        options.setSettingsDirectory(Files.createDirectory(dir.resolve("settings")));
        SettingsAccess access = new SettingsAccess(options);
        // The own file names this build's product and a key, the other file a different product;
        // canImportLicense accepts the first by its content, yet importLicense still throws for
        // both.
        Path own = Files.writeString(dir.resolve("own.license"), "Product: " + BuildInfo.getProductName() + "\nKey: 1234");
        Path other = Files.writeString(dir.resolve("other.license"), "Product: Something else");

        assertTrue(options.canImportLicense(own));
        assertThrows(LicenseException.class, () -> access.importLicense(own));
        assertThrows(LicenseException.class, () -> access.importLicense(other));
        // A path that does not exist fails with IOException instead of LicenseException, so the
        // two kinds of failure stay distinguishable.
        assertThrows(java.io.IOException.class, () -> access.importLicense(dir.resolve("missing")));

        assertFalse(Files.exists(options.getLicenseFile()));
        assertFalse(options.getLicense().isLicensed());
        ModeSettings mode = startedMode();
        // Even choosing REGISTERED yields UNREGISTERED when no licence exists, and setup is asked
        // for again.
        access.applyLicenseType(mode, ModeSettings.LicenseType.REGISTERED);
        assertEquals(SyncState.Kind.UNREGISTERED, options.getState(mode, true).getKind());
        assertTrue(options.getState(mode, true).needsSetup());
    }
}

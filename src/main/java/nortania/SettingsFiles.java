package nortania;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's files outside the preferences: the installation directory and the settings directory, and the
 * licence file kept in one of them ("license"). A licence file is only used after it is verified; this build has
 * no means to verify one, so every licence file is refused and the program stays unlicensed (evaluation or
 * non-commercial use, as the user chose in the setup).
 */
public abstract class SettingsFiles {

    /** The name of the licence file in the settings directory or beside the program. */
    public static final String LICENSE_FILE_NAME = "license";

    private final Path baseDirectory;
    private Path settingsDirectory;

    protected SettingsFiles(@NotNull Path baseDirectory) {
        this.baseDirectory = baseDirectory;
        this.settingsDirectory = baseDirectory;
    }

    public void setSettingsDirectory(@NotNull Path settingsDirectory) {
        this.settingsDirectory = settingsDirectory;
    }

    @NotNull
    public Path getSettingsDirectory() {
        return settingsDirectory;
    }

    @NotNull
    public Path getBaseDirectory() {
        return baseDirectory;
    }

    /**
     * Returns the licence file a setup (installer) put beside the program, or null.
     */
    @Nullable
    public Path getSetupLicenseFile() {
        final Path file = baseDirectory.resolve(LICENSE_FILE_NAME);
        return Files.isRegularFile(file) ? file : null;
    }

    /**
     * Returns where the licence file is kept.
     */
    @NotNull
    public Path getLicenseFile() {
        return settingsDirectory.resolve(LICENSE_FILE_NAME);
    }

    /**
     * Whether the file is a readable file other than the licence file in use, so that importing it makes sense.
     */
    public boolean canImportLicense(@NotNull Path file) throws IOException {
        return Files.isRegularFile(file) && Files.isReadable(file)
               && !(Files.exists(getLicenseFile()) && Files.isSameFile(file, getLicenseFile()));
    }

    /**
     * Reads the licence file and takes it as the program's licence once it is verified.
     *
     * @throws IOException if the file cannot be read.
     * @throws LicenseException if it is no licence of this product, or cannot be verified.
     */
    public void importLicense(@NotNull Path file) throws IOException, LicenseException {
        final String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        final String product = BuildInfo.getProductName();
        if (product != null && !text.contains(product)) {
            throw new LicenseException(file.getFileName() + " is no " + product + " licence.");
        }
        throw new LicenseException("The licence in " + file.getFileName() + " cannot be verified by this build of "
                                   + BuildInfo.getProductName() + ".");
    }

    /**
     * Returns the licence the program runs under.
     */
    @NotNull
    public SettingsLocation getLocation() {
        return SettingsLocation.unlicensed(getSetupLicenseFile() != null ? baseDirectory : settingsDirectory);
    }

    /**
     * Returns the licence state as last determined at the start.
     */
    @NotNull
    public abstract SyncState getState();
}

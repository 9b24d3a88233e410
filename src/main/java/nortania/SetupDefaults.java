package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the setup wizard and the licence types it offers in a licence state.
 */
public final class SetupDefaults {

    private SetupDefaults() {
    }

    @NotNull
    public static String getWindowTitle() {
        return BuildInfo.getProductName() + " Setup";
    }

    @NotNull
    public static String getHeaderTitle() {
        return "Welcome to " + BuildInfo.getProductName();
    }

    /**
     * Returns the licence types to offer: the evaluation only while it has not ended; a licence file and
     * non-commercial use always.
     */
    @NotNull
    public static List<ModeSettings.LicenseType> getLicenseOptions(@NotNull SyncState state) {
        final List<ModeSettings.LicenseType> options = new ArrayList<>();
        if (state.getKind() != SyncState.Kind.EVALUATION_EXPIRED && state.getKind() != SyncState.Kind.LICENSE_EXPIRED) {
            options.add(ModeSettings.LicenseType.EVALUATION);
        }
        options.add(ModeSettings.LicenseType.REGISTERED);
        options.add(ModeSettings.LicenseType.NON_COMMERCIAL);
        return options;
    }
}

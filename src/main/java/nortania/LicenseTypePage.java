package nortania;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.LicenseInfo;

/**
 * The setup wizard's page on which the user chooses the licence type: evaluation, commercial use with a licence
 * file, or non-commercial use. The wizard finishes only with a valid choice; a licence file must pass the licence
 * check.
 */
public final class LicenseTypePage extends WizardPage {

    private final LicenseInfo licenseInfo;
    private final int width;
    private final LicenseChoice choice;

    /**
     * @param options the licence types offered.
     * @param dialogParent the shell the page's own dialogs open over.
     * @param setupLicenseFile a licence file the setup brought, offered for import, or null.
     * @param appSettings the application settings.
     * @param message a text shown above the choices, or null.
     */
    public LicenseTypePage(@NotNull String title, @NotNull List<ModeSettings.LicenseType> options,
                           @NotNull WizardDialog wizard, @NotNull LicenseInfo licenseInfo,
                           @NotNull Shell dialogParent, int width, @NotNull LicenseTextProvider texts,
                           @Nullable Path setupLicenseFile, @NotNull AppSettings appSettings,
                           @Nullable String message) {
        super(title, wizard);
        this.licenseInfo = licenseInfo;
        this.width = width;
        this.choice = new LicenseChoice(options, texts, wizard.getSetupFiles(), message,
                                        wizard.getPanelFactory().getLicenseServerUrl(), setupLicenseFile,
                                        BrowserLauncher::openUrl);
    }

    @Override
    public String getDescription() {
        return "Choose how you will use " + BuildInfo.getProductName() + ". Your settings are kept in "
               + licenseInfo.getHomeDirectory() + ".";
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        return choice.createControl(parent, width);
    }

    @Override
    protected void saveSettings(@NotNull Runnable onReady) {
        if (choice.apply(getWizard().getSetupFiles().getModeSettings())) {
            onReady.run();
        } else {
            getWizard().showPage(this);
        }
    }
}

package nortania;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The licence panel's actions: registering a licence file, and contacting the support when it is refused.
 */
public final class LicenseActions {

    private LicenseActions() {
    }

    /**
     * Returns the "Enter License..." action: the user chooses a licence file. This build has no vendor key to check
     * a licence's signature with, so every licence file is refused; the user may then write to the support.
     */
    @NotNull
    public static Action create(@NotNull PanelFactory licenseStore, @NotNull com.miratra.sc.application.Toolkit toolkit,
                                @NotNull PanelContext context) {
        return new Action("Enter License...") {
            @Override
            protected void execute() {
                Shell shell = context.getShell();
                FileDialog dialog = new FileDialog(shell != null ? shell : new Shell(), SWT.OPEN);
                dialog.setText("Choose License File");
                dialog.setFilterExtensions(new String[] {"*.key;*.license;*.txt", "*"});
                String file = dialog.open();
                if (file != null) {
                    refuse(Paths.get(file), licenseStore, toolkit, context);
                }
            }
        };
    }

    private static void refuse(@NotNull Path file, @NotNull PanelFactory licenseStore,
                               @NotNull com.miratra.sc.application.Toolkit toolkit, @NotNull PanelContext context) {
        String support = BuildInfo.getBuildNumber();
        if (MessageDialogs.ask(null, "Register " + BuildInfo.getProductName(),
                               "The license file " + file.getFileName() + " cannot be accepted.",
                               "This build of " + BuildInfo.getProductName() + " has no vendor key to check the license "
                               + "with; your license (" + ModeSettings.typeOf(licenseStore.getModeSettings(), licenseStore.getOptions().getLocation())
                               + ") stays as it is. Please contact the support at " + support + ".",
                               "Contact Support", false, context)) {
            toolkit.openUrl("mailto:" + support);
        }
    }
}

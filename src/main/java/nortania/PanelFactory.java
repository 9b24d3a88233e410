package nortania;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.Launcher;

/**
 * Makes the licence panel: the dialog in which the user chooses the licence type or gives a licence file when the
 * program is not (or no longer) licensed for use, e.g. after the evaluation ended. It holds what the panel needs:
 * the licence server's address (for the request link), the setup choices and the licence files.
 */
public final class PanelFactory {

    private final String licenseServerUrl;
    private final SyncOptions options;
    private final ModeSettings modeSettings;
    private final LicenseSettings licenseSettings;
    private final ProcessSettings taskRunner;
    private final ProxySettings proxySettings;
    private final SettingsAccess access;
    private final AppInfo appInfo;
    private final CommandRegistry commands;
    @Nullable
    private NotificationsHost notificationsHost;

    public PanelFactory(@NotNull String licenseServerUrl, @NotNull SyncOptions options,
                        @NotNull ModeSettings modeSettings, @NotNull LicenseSettings licenseSettings,
                        @NotNull ProcessSettings taskRunner, @NotNull ProxySettings proxySettings,
                        @NotNull SettingsAccess access, @NotNull AppInfo appInfo, @NotNull CommandRegistry commands) {
        this.licenseServerUrl = licenseServerUrl;
        this.options = options;
        this.modeSettings = modeSettings;
        this.licenseSettings = licenseSettings;
        this.taskRunner = taskRunner;
        this.proxySettings = proxySettings;
        this.access = access;
        this.appInfo = appInfo;
        this.commands = commands;
    }

    @NotNull
    public String getLicenseServerUrl() {
        return licenseServerUrl;
    }

    @NotNull
    public SyncOptions getOptions() {
        return options;
    }

    @NotNull
    public ModeSettings getModeSettings() {
        return modeSettings;
    }

    @NotNull
    public LicenseSettings getLicenseSettings() {
        return licenseSettings;
    }

    @NotNull
    public ProcessSettings getTaskRunner() {
        return taskRunner;
    }

    @NotNull
    public ProxySettings getProxySettings() {
        return proxySettings;
    }

    @NotNull
    public AppInfo getAppInfo() {
        return appInfo;
    }

    @NotNull
    public CommandRegistry getCommands() {
        return commands;
    }

    /**
     * Lets the licence messages of a portable installation show in the program's notifications.
     */
    public void initialize(@NotNull NotificationsHost host) {
        this.notificationsHost = host;
    }

    @Nullable
    public NotificationsHost getNotificationsHost() {
        return notificationsHost;
    }

    /**
     * Creates the licence panel for the state.
     *
     * @param message a text shown above the choices, or null for the one of the state.
     */
    @NotNull
    public ChoiceResult create(@NotNull SyncState state, @Nullable String message, @NotNull PanelContext context) {
        return new LicenseDialog(state, message != null ? message : describe(state), BrowserLauncher::openUrl,
                                 context);
    }

    /**
     * Returns the licence panel as the running program opens it (Help > Register): for the licence state at the
     * time it is shown; its links open through the launcher.
     *
     * @param message a text shown above the choices, or null for the one of the state.
     */
    @NotNull
    public LicenseView open(@Nullable String message, @NotNull Launcher launcher, @NotNull PanelContext context) {
        return mode -> {
            final SyncState state = options.getState(modeSettings, true);
            new LicenseDialog(state, message != null ? message : describe(state), launcher::openUrl, context).open();
        };
    }

    /**
     * The licence panel of the running program.
     */
    public interface LicenseView {
        /**
         * Shows the panel and waits until the user closes it.
         */
        void show(@NotNull ViewMode mode);
    }

    @NotNull
    private static String describe(@NotNull SyncState state) {
        switch (state.getKind()) {
            case EVALUATION_EXPIRED:
                return "Your evaluation period of " + BuildInfo.getProductName() + " has ended. To continue using "
                       + BuildInfo.getProductName() + ", please provide a license or confirm non-commercial use.";
            case LICENSE_EXPIRED:
                return "Your " + BuildInfo.getProductName() + " license has expired.";
            case UNREGISTERED:
                return "No valid license has been found for commercial use of " + BuildInfo.getProductName() + ".";
            default:
                return "Please choose how you will use " + BuildInfo.getProductName() + ".";
        }
    }

    /**
     * The licence panel: the licence choice with OK and Cancel; OK closes it only with a valid choice.
     */
    private final class LicenseDialog extends ChoiceResult {
        private final LicenseChoice choice;

        LicenseDialog(@NotNull SyncState state, @NotNull String message, @NotNull Predicate<String> urlOpener,
                      @NotNull PanelContext context) {
            super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, BuildInfo.getProductName() + " License", context);
            this.choice = new LicenseChoice(SetupDefaults.getLicenseOptions(state), com.miratra.nortania.LicenseTexts.INSTANCE,
                                            access, message, licenseServerUrl, options.getSetupLicenseFile(),
                                            urlOpener);
        }

        @Override
        protected void populateShell(@NotNull Shell shell) {
            shell.setLayout(new GridLayout(1, false));
            choice.createControl(shell, CompositeMetrics.getScale(shell) * 500)
                  .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            final Composite buttons = new Composite(shell, SWT.NONE);
            buttons.setLayoutData(new GridData(SWT.END, SWT.TOP, true, false));
            buttons.setLayout(new GridLayout(2, true));
            final Button ok = new Button(buttons, SWT.PUSH);
            ok.setText("OK");
            ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            ok.addListener(SWT.Selection, e -> {
                if (choice.apply(modeSettings)) {
                    close(0);
                }
            });
            final Button cancel = new Button(buttons, SWT.PUSH);
            cancel.setText(Messages.cancelLabel());
            cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            cancel.addListener(SWT.Selection, e -> close(CANCEL));
            setDefaultButton(ok);
        }
    }
}

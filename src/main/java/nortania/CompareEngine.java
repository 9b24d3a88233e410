package nortania;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.ApplicationContext;

/**
 * The program's preferences, kept in preferences.yml: the theme, the initial window, the crash-footprint opt-in
 * the date format and, in the section "fileManager", the File Manager's application settings (favorites,
 * sortings, tools, view).
 * It tells the exception handlers whether crash footprints are sent, and takes the user's choice of it.
 */
public final class CompareEngine extends SettingsPart implements SettingsValues, BooleanSupplier, SettingsSink,
        DocumentSource {

    private static final String FILE_NAME = "preferences.yml";
    private static final String THEME = "theme";
    private static final String THEME_AUTO = "themeAuto";
    private static final String INITIAL_WINDOW = "initialWindow";
    private static final String FILE_MANAGER = "fileManager";
    private static final String WELCOME = "welcome";
    private static final String CRASH_FOOTPRINTS = "sendCrashFootprints";
    private static final String DATE_FORMAT = "dateFormat";
    private static final String MODE = "mode";
    private static final String LICENSE = "license";
    private static final String PROXY = "proxy";
    private static final String UPDATE = "update";
    private static final String PREVIEW = "preview";
    private static final String DIRECTORY_COMPARE = "directoryCompare";
    private static final String COMPARE = "compare";
    private static final String FILE_ENCODING = "fileEncoding";

    private final AppSettings appSettings;
    private final ModeSettings modeSettings = new ModeSettings(getRoot().getSection(MODE));
    private final LicenseSettings licenseSettings = new LicenseSettings(getRoot().getSection(LICENSE));
    private final ProxySettings proxySettings = new ProxySettings(getRoot().getSection(PROXY));
    private final UpdateSettings updateSettings = new UpdateSettings(getRoot().getSection(UPDATE));
    private final PreviewOptIn previewOptIn = new PreviewOptIn(getRoot().getSection(PREVIEW));
    private final DirectoryCompareOptions directoryCompareOptions =
            new DirectoryCompareOptions(getRoot().getSection(DIRECTORY_COMPARE));
    private final Comparison comparison = new Comparison(new CompareOptions(getRoot().getSection(COMPARE)));
    private final EncodingSettings encodingSettings = new EncodingSettings(getRoot().getSection(FILE_ENCODING));
    private final ThemeLoader themeLoader = new ThemeLoader();
    private final OptionStore optionStore = new OptionStore() {
        @Override
        public void accept(boolean value) {
            super.accept(value);
            CompareEngine.this.accept(value);
        }
    };

    private CompareEngine(@NotNull Path homeDir, @NotNull SettingsParts registry, @NotNull Set unreadableFiles,
                          @NotNull ApplicationContext appContext) {
        super(homeDir, FILE_NAME, registry, unreadableFiles);
        this.appSettings = new AppSettings(getRoot().getSection(FILE_MANAGER), appContext);
    }

    @NotNull
    public static CompareEngine create(@NotNull Path homeDir, @NotNull SettingsParts registry,
                                       @NotNull Set unreadableFiles, @NotNull ApplicationContext appContext) {
        return new CompareEngine(homeDir, registry, unreadableFiles, appContext);
    }

    /**
     * Returns the File Manager's application settings.
     */
    @NotNull
    public AppSettings getAppSettings() {
        return appSettings;
    }

    @NotNull
    @Override
    public AppSettings getApplicationSettings() {
        return appSettings;
    }

    @NotNull
    @Override
    public String getThemeName() {
        String theme = getRoot().getString(THEME, "auto");
        return theme != null ? theme : "auto";
    }

    @Override
    public boolean isThemeAuto() {
        return getRoot().getBoolean(THEME_AUTO, false);
    }

    @Override
    public boolean getInitialWindow() {
        return !WELCOME.equals(getRoot().getString(INITIAL_WINDOW, FILE_MANAGER));
    }

    @Override
    public void setInitialWindow(boolean showFileManager) {
        getRoot().putString(INITIAL_WINDOW, showFileManager ? FILE_MANAGER : WELCOME);
    }

    @Override
    public boolean isShowFileManager() {
        return getInitialWindow();
    }

    @Override
    public boolean shouldConfigureBugReporting() {
        return getRoot().getString(CRASH_FOOTPRINTS, null) == null;
    }

    /**
     * Returns whether crash footprints are sent automatically; off until the user turns it on.
     */
    @Override
    public boolean getAsBoolean() {
        return getRoot().getBoolean(CRASH_FOOTPRINTS, false);
    }

    /**
     * Saves the user's choice whether crash footprints are sent automatically.
     */
    @Override
    public void accept(boolean value) {
        getRoot().putBoolean(CRASH_FOOTPRINTS, value);
    }

    /**
     * Returns the store the setup's crash-footprint choice is saved into; the choice is kept in the preferences too.
     */
    @NotNull
    @Override
    public OptionStore getOptionStore() {
        return optionStore;
    }

    @NotNull
    public DocumentSource getDocumentSource() {
        return this;
    }

    /**
     * Returns the date format: the pattern stored under "dateFormat", else the locale's short date and time.
     */
    @NotNull
    @Override
    public DateFormat getDateFormat() {
        String pattern = getRoot().getString(DATE_FORMAT, null);
        if (pattern != null) {
            try {
                return new SimpleDateFormat(pattern);
            } catch (IllegalArgumentException e) {
                // an invalid pattern falls back to the locale's format
            }
        }
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    }

    /**
     * Returns the theme loader that applies the chosen theme file to the display.
     */
    @NotNull
    @Override
    public ThemeLoader getThemeManager() {
        return themeLoader;
    }

    /**
     * Returns the user's setup choices (licence type, evaluation start, user id).
     */
    @NotNull
    @Override
    public ModeSettings getModeSettings() {
        return modeSettings;
    }

    /**
     * Returns the name and e-mail address the licence panel fills in.
     */
    @NotNull
    public LicenseSettings getLicenseSettings() {
        return licenseSettings;
    }

    @NotNull
    public ProxySettings getProxySettings() {
        return proxySettings;
    }

    /**
     * Returns whether the program checks for updates by itself.
     */
    @NotNull
    @Override
    public UpdateSettings getUpdateState() {
        return updateSettings;
    }

    /**
     * Returns the preferences an update check runs with (the proxy).
     */
    @NotNull
    @Override
    public UpdateContext getUpdateContext() {
        return new UpdateContext(proxySettings);
    }

    /**
     * Returns the encodings of the File Encoding page: how the files of the left and of the right side are read.
     */
    @NotNull
    public EncodingSettings getEncodingSettings() {
        return encodingSettings;
    }

    /**
     * Returns the user's compare options and the settings made of them.
     */
    @NotNull
    public Comparison getComparison() {
        return comparison;
    }

    /**
     * Returns whether the update check offers preview builds too.
     */
    @NotNull
    @Override
    public PreviewOptIn getColorScheme() {
        return previewOptIn;
    }

    /**
     * Returns the crash-footprint opt-in as the forms and the update check read it.
     */
    @NotNull
    @Override
    public FormListener getListener() {
        return this;
    }

    /**
     * Returns whether crash footprints are sent automatically.
     */
    @Override
    public boolean isEnabled() {
        return getAsBoolean();
    }

    @NotNull
    @Override
    public String getName() {
        return CRASH_FOOTPRINTS;
    }

    /**
     * Returns the options a directory compare started without the welcome dialog runs with.
     */
    @NotNull
    public DirectoryCompareOptions getOptions() {
        return directoryCompareOptions;
    }
}

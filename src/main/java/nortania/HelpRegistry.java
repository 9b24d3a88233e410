package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The help of dialogs and pages (their "help" link): shows the help topic of an id.
 */
public interface HelpRegistry {

    /**
     * The online help, one page per topic id.
     */
    HelpRegistry ONLINE = new HelpRegistry() {
        private static final String HELP_URL = "http://www.vendor.example/nortania/help/";

        @Override
        public void showHelp(@NotNull String topic) {
            BrowserLauncher.openUrl(HELP_URL + topic);
        }
    };

    void showHelp(@NotNull String topic);
}

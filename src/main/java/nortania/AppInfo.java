package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The information of the installed program.
 */
public class AppInfo implements ProductInfo {

    private static final AppInfo instance = new AppInfo();

    @NotNull
    public static AppInfo getInstance() {
        return instance;
    }
}

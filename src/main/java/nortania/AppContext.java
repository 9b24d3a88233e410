package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the product information, the logger and the application name.
 * These are set once through {@link #init}.
 */
public class AppContext {

  /**
   * Set only by init; every getter returns null or throws a NullPointerException until init has
   * run.
   */
  private static ProductInfo context;
  private static Logger settings;
  private static String appName;

  public static void init(@NotNull ProductInfo context, @NotNull Logger settings, @NotNull String appName) {
    AppContext.context = context;
    AppContext.settings = settings;
    AppContext.appName = appName;
  }

  /**
   * Reads through the ProductInfo given to init, so it must not be called before init.
   */
  public static int getBuildNumber() {
    return context.getBuildNumber();
  }

  @NotNull
  public static String getVersionName() {
    return context.getVersion();
  }

  @NotNull
  public static Logger getSettings() {
    return settings;
  }

  @NotNull
  public static String getAppName() {
    return appName;
  }
}

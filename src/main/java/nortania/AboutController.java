/*
 * Keeps at most one About page open at a time: while one is open, a further showAbout only brings
 * that window to the front. A new page gets an update-check runnable built for this product and
 * panel context, the license from SyncOptions and the mode settings.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AboutController {
  private final SyncOptions app;
  private final com.miratra.sc.application.Application preferences;
  private final SettingsValues settings;
  private final ProcessSettings resourceLoader;
  private final PanelFactory licenseStore;
  private final com.miratra.sc.application.Toolkit toolkit;

  @Nullable
  private PanelContext openedAbout;
  
  public AboutController(
      SyncOptions app,
      com.miratra.sc.application.Application preferences,
      SettingsValues settings,
      ProcessSettings resourceLoader,
      @NotNull PanelFactory licenseStore,
      @NotNull com.miratra.sc.application.Toolkit toolkit) {
    this.app = app;
    this.preferences = preferences;
    this.settings = settings;
    this.resourceLoader = resourceLoader;
    this.licenseStore = licenseStore;
    this.toolkit = toolkit;
  }
  
  public void showAbout(@NotNull PanelContext panelContext) {
    AppContext2.checkUiThread();
    if (openedAbout != null) {
      DialogWindows.activate(openedAbout);
      return;
    }
    
    // Set before the page is built, so a nested showAbout during construction takes the early
    // return above. It is then replaced by the opened window, and the close callback resets it to
    // null so the next call opens a fresh page.
    openedAbout = panelContext;

    final UpdateChecker2 updater = new UpdateChecker2(resourceLoader);
    Runnable updateCheck = updater.createCheck(AppInfo.getInstance(), panelContext);
    openedAbout = new AboutPage(updateCheck, app.getLicense(), preferences, settings.getModeSettings(), licenseStore, toolkit, panelContext)
        .open(win -> openedAbout = null);
  }
}

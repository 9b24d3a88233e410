/*
 * Setup dialog keyed "fcSetup" that builds three pages in order: license type, startup window and
 * crash-report options. The constructor hands the application settings to the base dialog and sets
 * the titles. createPages feeds each page a part of the SyncModel's settings, and
 * selectInitialPage shows the startup page.
 */
package com.miratra.nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import nortania.AppInfo;
import nortania.SetupDefaults;
import nortania.WizardDialog;
import nortania.LicenseTypePage;
import nortania.PanelContext;
import nortania.PanelFactory;
import nortania.SettingsAccess;
import com.miratra.nortania.SyncModel;
import nortania.SyncState;
import nortania.CompositeMetrics;
import nortania.ConfigPage;

final class SetupWizard extends WizardDialog {
  private final com.miratra.sc.application.ApplicationContext applicationContext;
  private final SyncState application;
  private final SyncModel context;
  /**
   * This is set in createPages and read in selectInitialPage, so createPages must run first or
   * showPage gets null.
   */
  private ConfigPage initialPage;

  public SetupWizard(@NotNull final SyncState application,
                     final com.miratra.sc.application.ApplicationContext applicationContext,
                     final SettingsAccess wt,
                     final SyncModel context,
                     final PanelFactory es,
                     final PanelContext x) {
    super("fcSetup", application, wt, context.getSettings().getApplicationSettings(), AppInfo.getInstance(), es, x);
    this.application = application;
    this.applicationContext = applicationContext;
    this.context = context;

    setWindowTitle(SetupDefaults.getWindowTitle());
    getHeader().setTitle(SetupDefaults.getHeaderTitle());
  }

  @Override
  protected void createPages() {
    // The same license file path goes to the license page and is then stored by setLicenseFile.
    final Path setupLicenseFile = getSetupFiles().getLicenseFile();

    // The page is not kept in a field and gets this wizard as an argument. Its width is 500 times
    // the content area's scale, so a scale of 2 gives 1000.
    new LicenseTypePage(
      "License Type",
      SetupDefaults.getLicenseOptions(application),
      this,
      com.miratra.sc.application.LicenseInfo.from(applicationContext),
      getDialogParent(),
      CompositeMetrics.getScale(getContentArea()) * 500,
      LicenseTexts.INSTANCE,
      setupLicenseFile,
      context.getSettings().getApplicationSettings(),
      null);
    setLicenseFile(setupLicenseFile);

    initialPage = new StartupPage(this, context.getSettings());
    new OptionsPage(this, context.getSettings().getOptionStore());
  }

  @Override
  protected void selectInitialPage() {
    showPage(initialPage);
  }
}

/*
 * Fills the About dialog for this product with a title, an icon, a one-line license summary and a
 * LicensePanel. It adds no extra tabs and uses AppInfo as the help topic.
 */
package nortania;

import java.text.DateFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

final class AboutPage extends AboutDialogBase {
  private final ModeSettings model;
  private final Action pageContent;

  public AboutPage(
      @Nullable Runnable updateCheck,
      SettingsLocation fum,
      com.miratra.sc.application.Application preferences,
      ModeSettings model,
      PanelFactory licenseStore,
      com.miratra.sc.application.Toolkit toolkit,
      PanelContext openedAbout) {
    super("fcAbout", updateCheck, preferences, fum, LicensePanel.DEFAULT, openedAbout);
    this.model = model;
    // Built once here so that fillPage can pass it to the LicensePanel it creates.
    pageContent = LicenseActions.create(licenseStore, toolkit, openedAbout);
    setTitle("About NortaNia");
  }
  
  @Override
  protected Image getIcon() {
    return AppImages.getAboutImage();
  }
  
  @Override
  protected String describeLicense(SettingsLocation fum, DateFormat lic) {
    final StringBuilder sb = new StringBuilder();
    sb.append("License: ");
    
    if (fum.isPersonalizedDemo()) {
      sb.append("Personalized Demo until ");
      sb.append(lic.format(fum.getExpirationDate()));
    } else if (fum.isDemo()) {
      sb.append("Demo until ");
      sb.append(lic.format(fum.getExpirationDate()));
    } else if (fum.isCommercial()) {
      sb.append("Commercial (");
      if (fum.getUserCount() > 1) {
        sb.append(fum.getUserCount());
        sb.append(" Users");
      } else {
        sb.append("Single User");
      }
      sb.append(")");
    } else {
      sb.append("Unlicensed");
      SyncOptions.appendLicenseDetails(fum, model, sb);
    }
    
    return sb.toString();
  }
  
  @Override
  protected List getExtraTabs() {
    return Collections.emptyList();
  }
  
  @Override
  protected ProductInfo getHelpTopic() {
    return AppInfo.getInstance();
  }
  
  @Override
  protected void fillPage(SettingsLocation fum, DateFormat lic, Composite dl) {
    LicensePanel page = new LicensePanel(fum, model, false);
    page.fill(pageContent, dl);
  }
}

/*
 * Dialog asking whether to install a downloaded upgrade now, with "Upgrade Now" as the confirm
 * choice and the given panel as parent. For example, version 3.0 and build 812 show "The new
 * version 3.0 (build 812) has been downloaded...".
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class UpgradePrompt extends AbstractDialog {
  final VersionInfo updateInfo;
  final Integer build;
  final PanelContext parent;
  final UpdateChecker2 owner;

  UpgradePrompt(UpdateChecker2 owner, VersionInfo updateInfo, Integer build, PanelContext parent) {
    this.owner = owner;
    this.updateInfo = updateInfo;
    this.build = build;
    this.parent = parent;
  }

  @Override
  @NotNull
  protected ChoiceResult createDialog() {
    return new DontShowAgainDialog("Upgrade " + BuildInfo.getProductName(), "Do you want to upgrade " + BuildInfo.getProductName() + " now?", "The new version " + updateInfo.version + " (build " + build + ") has been downloaded which needs to be installed.", null, "Upgrade Now", false, parent);
  }
}

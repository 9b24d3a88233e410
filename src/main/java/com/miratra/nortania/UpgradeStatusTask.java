/*
 * Collects upgrade status for a status report: an optional upgrade-failure flag, the preview
 * status and the update checker's own entries, all written into one upgrade-status section.
 */
package com.miratra.nortania;

import java.util.HashMap;
import java.util.Map;

import nortania.AppInfo;
import nortania.AppStrings;
import nortania.StatusReportTask;
import nortania.ReportSection;
import nortania.AppContext2;

class UpgradeStatusTask extends StatusReportTask {
  final MainController session;
  final Boolean upgradeFailure;

  UpgradeStatusTask(final MainController session, final boolean reportInMainThread, final Boolean upgradeFailure) {
    super(reportInMainThread);
    this.session = session;
    this.upgradeFailure = upgradeFailure;
    // Runs after both fields are set, because addStatusEntries reads them.
    addStatusEntries();
  }

  @Override
  protected void addStatusEntries() {
    final Map<String, String> plausibilityData = new HashMap<>();
    // A null flag adds no entry; true maps to "on" and false to "off".
    if (upgradeFailure != null) {
      plausibilityData.put("upgradefailure", upgradeFailure ? "on" : "off");
    }

    AppContext2.init();
    final ReportSection section = new ReportSection(AppStrings.UPGRADE_STATUS, null);
    // Preview status is true only for preview builds whose update state is enabled.
    session.updateChecker.addPreviewStatus(AppInfo.getInstance().isPreview() && session.workspace.getSettings().getUpdateState().isEnabled(), section);
    session.updateChecker.addStatus(session.getContext(), section, plausibilityData);
  }
}

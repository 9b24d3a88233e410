/*
 * Opens the bug-reporting configuration dialog during startup when the compare-engine settings ask
 * for it. It builds a crash-footprint form from BugReportConfig texts and titles the dialog with
 * the form's title. It keeps the settings so that the dialog can save the form into them on close.
 */
package com.miratra.nortania;

import org.jetbrains.annotations.NotNull;

import nortania.AbstractDialog;
import nortania.AppContext2;
import nortania.BugReportConfig;
import nortania.ChoiceResult;
import nortania.CrashFootprintOption;
import nortania.PanelContext;

class BugReportTask extends AbstractDialog {
  final NortaNiaApp app;
  final SyncModel settings;

  BugReportTask(final NortaNiaApp app, final SyncModel settings) {
    this.app = app;
    this.settings = settings;
  }

  @Override
  @NotNull
  protected ChoiceResult createDialog() {
    final PanelContext shell = AppContext2.getInstance().getPanelContext();
    final CrashFootprintOption footprint =
        new CrashFootprintOption(BugReportConfig.getTitle(),
                                 BugReportConfig.getDetail(), false);
    return new BugReportDialog(this,
                               2144, "fcBugReportConfiguration", footprint.getTitle(), BugReportConfig.getFooter(), shell, footprint);
  }
}

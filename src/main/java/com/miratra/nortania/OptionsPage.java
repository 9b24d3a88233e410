/*
 * Wizard page that shows one crash-footprint option, loads it when its control is built and writes
 * it back to the OptionStore when the page is disposed.
 */
package com.miratra.nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import nortania.BugReportConfig;
import nortania.CrashFootprintOption;
import nortania.WizardPage;
import nortania.OptionStore;

final class OptionsPage extends WizardPage {
  private final OptionStore page;
  private final CrashFootprintOption panel;

  public OptionsPage(final SetupWizard f, final OptionStore page) {
    super(BugReportConfig.getPageTitle(), f);
    this.page = page;
    // The panel is made up front, so createControl and dispose both act on the same object.
    panel = new CrashFootprintOption("", BugReportConfig.getOptionText(), false);
  }

  @Override
  public String getDescription() {
    return BugReportConfig.getPageDescription();
  }

  @Override
  @NotNull
  public Control createControl(@NotNull final Composite parent) {
    final Control control = panel.createControl(parent);
    panel.loadFrom(new PageLifecycleListener(this));
    return control;
  }

  @Override
  public void dispose() {
    // The value is saved before super.dispose() runs, and this is the only place the class stores
    // it.
    panel.saveTo(page);
    super.dispose();
  }
}

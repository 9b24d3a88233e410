/*
 * Dialog that hosts a crash-footprint form for configuring bug reporting. The form builds its
 * controls inside the dialog and gets a listener. On close it writes its values into the
 * compare-engine settings held by the BugReportTask that opened the dialog. Only one button is
 * added, an affirmation button, and it becomes the default.
 */
package com.miratra.nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import nortania.BugReportDialogBase;
import nortania.BuildInfo;
import nortania.ButtonType;
import nortania.CrashFootprintOption;
import nortania.DialogButtonBuilder;
import nortania.PanelContext;

class BugReportDialog extends BugReportDialogBase {

  final CrashFootprintOption form;
  final BugReportTask owner;

  BugReportDialog(final BugReportTask owner, final int width, final String helpId, final String title, final String footer, final PanelContext shell, final CrashFootprintOption form) {
    super(width, helpId, title, footer, shell);
    this.owner = owner;
    this.form = form;

    // This runs after the superclass constructor, so the product name replaces the title passed
    // in.
    setTitle(BuildInfo.getProductName());
  }

  @Override
  @NotNull
  protected Control createContents(@NotNull final Composite parent) {
    final Control formControl = this.form.createControl(parent);
    this.form.loadFrom(new BugReportFormListener(this));
    return formControl;
  }

  @Override
  protected void applyResult(@NotNull final DialogButtonBuilder factory) {
    setDefaultButton(factory.addAction(getAffirmationText(), ButtonType.AFFIRMATION));
  }

  @Override
  protected void layoutButtons() {
  }

  @Override
  protected void onClose() {
    // The settings come from the owning task, so the form is saved into the same SyncModel that
    // startup loaded.
    form.saveTo(this.owner.settings.getCompareEngine());

    super.onClose();
  }
}

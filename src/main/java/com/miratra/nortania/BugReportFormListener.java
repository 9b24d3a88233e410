/*
 * Form listener for the bug report dialog that always reports itself enabled and has an empty
 * name.
 */
package com.miratra.nortania;

import nortania.FormListener;

class BugReportFormListener implements FormListener {
  final BugReportDialog dialog;

  BugReportFormListener(final BugReportDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public String getName() {
    return "";
  }
}

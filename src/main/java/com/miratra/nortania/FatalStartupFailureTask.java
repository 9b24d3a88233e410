/*
 * Builds the dialog shown when startup throws an IOException: it names the product, shows the
 * exception's message and offers a single Exit button. After it, NortaNiaApp shuts down the UI
 * context and exits with -1.
 */
package com.miratra.nortania;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import nortania.AbstractDialog;
import nortania.AppContext2;
import nortania.BuildInfo;
import nortania.ChoiceResult;
import nortania.MessageDialog;

class FatalStartupFailureTask extends AbstractDialog {
  final IOException exception;

  FatalStartupFailureTask(final NortaNiaApp app, final IOException exception) {
    this.exception = exception;
  }

  @Override
  @NotNull
  protected ChoiceResult createDialog() {
    final MessageDialog dialog = MessageDialog.create(
        null,
        BuildInfo.getProductName(),
        "A fatal failure occurred while starting " + BuildInfo.getProductName() + ".",
        "Details: " + exception.getMessage(),
        true,
        AppContext2.getInstance().getPanelContext());

    dialog.addButton("Exit");

    return dialog;
  }
}

/*
 * Warning dialog shown on macOS at startup; a negative result from open() makes NortaNiaApp exit
 * with 0 before it takes the instance lock. Preview builds are told they may continue at their own
 * risk, while other builds are pointed to the preview build. The two buttons are Continue and
 * Exit.
 */
package com.miratra.nortania;

import com.miratra.encoding.io.OptionFlags;

import org.jetbrains.annotations.NotNull;

import nortania.AbstractDialog;
import nortania.AppContext2;
import nortania.AppInfo;
import nortania.BuildInfo;
import nortania.ChoiceResult;
import nortania.ConfirmDialog;
import nortania.DontShowAgainDialog;
import nortania.LinkHandler;

class UnsupportedMacOsCheck extends AbstractDialog {
  final NortaNiaApp app;

  UnsupportedMacOsCheck(final NortaNiaApp app) {
    this.app = app;
  }

  @Override
  @NotNull
  protected ChoiceResult createDialog() {
    final DontShowAgainDialog dialog = new DontShowAgainDialog(
        ConfirmDialog.WARNING_ICON,
        null,
        "Unsupported OS Version",
        BuildInfo.getProductName() + " is not officially supported on this version of macOS.",
        AppInfo.getInstance().isPreview()
            ? "You may continue, but at your own risk."
            : "Instead please give " + BuildInfo.getProductName() + " preview from [www.vendor.example/nortania/preview/] a try.",
        "Continue", "Exit", true, AppContext2.getInstance().getPanelContext());

    final OptionFlags options =
        new OptionFlags(false, false, false);
    // Option flags and link actions are attached before the dialog is returned to the caller that
    // opens it.
    dialog.setOptions(options, LinkHandler.actions);

    return dialog;
  }
}

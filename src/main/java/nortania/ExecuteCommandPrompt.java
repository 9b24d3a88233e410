/*
 * Prompt that builds a dialog announcing the command about to run, with an "Execute" choice and a
 * pointer to the log.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class ExecuteCommandPrompt extends AbstractDialog {
  final String command;

  ExecuteCommandPrompt(String command) {
    this.command = command;
  }

  @Override
  @NotNull
  protected ChoiceResult createDialog() {
    return new DontShowAgainDialog("Updater", "Going to execute '" + command + "'.", "See log for full details.", null, "Execute", false, AppContext2.getInstance().getPanelContext());
  }
}

/*
 * Shows a question dialog with "Continue" and "Ignore" buttons for
 * FileOperationErrorHandler.askContinue, using the handler's dialog title and panel context.
 */
package nortania;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

class ContinuePrompt extends AbstractDialog {
  final String title;
  final String message;
  final FileOperationErrorHandler owner;

  ContinuePrompt(FileOperationErrorHandler owner, String title, String message) {
    this.owner = owner;
    this.title = title;
    this.message = message;
  }

  @Override
  @NotNull
  protected ChoiceResult createDialog() {
    // Index 0 is "Continue" and 1 is "Ignore"; askContinue remembers its key when 1 comes back and
    // returns false for -1.
    return ChoiceDialogs.choose(
        ConfirmDialog.QUESTION_ICON,
        null,
        owner.dialogTitle,
        title,
        message,
        Arrays.asList(new String[]{"Continue", "Ignore"}),
        0,
        owner.context
    );
  }
}

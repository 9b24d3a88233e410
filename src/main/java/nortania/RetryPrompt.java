/*
 * Asks the user to retry a failed step, optionally also to skip it once or for all later cases;
 * askRetryOrSkip in FileOperationErrorHandler reads the chosen index.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class RetryPrompt extends AbstractDialog {
  final boolean withSkip;
  final String title;
  final String message;
  final FileOperationErrorHandler owner;

  RetryPrompt(FileOperationErrorHandler owner, boolean withSkip, String title, String message) {
    this.owner = owner;
    this.withSkip = withSkip;
    this.title = title;
    this.message = message;
  }

  @Override @NotNull
  protected ChoiceResult createDialog() {
    List<String> choices = new ArrayList<String>();
    choices.add("Retry");
    // Without skip only "Retry" exists at index 0; with it, 1 is "Skip" and 2 "Skip All", which
    // askRetryOrSkip remembers by key.
    if (withSkip) {
      choices.add("Skip");
      choices.add("Skip All");
    }
    return ChoiceDialogs.choose(
        ConfirmDialog.QUESTION_ICON,
        null,
        owner.dialogTitle,
        title,
        message,
        choices,
        0,
        owner.context
    );
  }
}

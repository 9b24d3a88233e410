/*
 * Shows a question dialog reporting that copying the file at one path failed, with "OK" and
 * "Ignore" buttons, for FileOperationErrorHandler.shouldSkipList.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

class CopyErrorPrompt extends AbstractDialog {
  final Path path;
  final IOException error;
  final FileOperationErrorHandler owner;

  CopyErrorPrompt(FileOperationErrorHandler owner, Path path, IOException error) {
    this.owner = owner;
    this.path = path;
    this.error = error;
  }

  @Override
  @NotNull
  protected ChoiceResult createDialog() {
    // The heading holds the path with spaces made non-breaking; shouldSkipList reads index 0
    // ("OK") as skip this one and 1 ("Ignore") as skip every later one.
    return ChoiceDialogs.choose(
        ConfirmDialog.QUESTION_ICON,
        null,
        owner.dialogTitle,
        "Copying the file " + FileOperationErrorHandler.getPathText(path) + " failed.",
        "Details: " + FileOperationErrorHandler.describeException(error),
        Arrays.asList(new String[]{"OK", "Ignore"}),
        0,
        owner.context
    );
  }
}

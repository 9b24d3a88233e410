/*
 * Asks whether one existing file should be overwritten, offering four buttons;
 * FileOperationErrorHandler.resolveConflict and onEntry(Path, RemotePath) map the chosen index to
 * a UserChoice and may store it.
 */
package nortania;

import java.nio.file.Path;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

class OverwritePrompt extends AbstractDialog {
  final RemotePath target;
  final Path sourcePath;
  final FileOperationErrorHandler owner;

  OverwritePrompt(FileOperationErrorHandler owner, RemotePath target, Path sourcePath) {
    this.owner = owner;
    this.target = target;
    this.sourcePath = sourcePath;
  }

  @Override
  @NotNull
  protected ChoiceResult createDialog() {
    // The callers rely on this button order: 0 Overwrite, 1 Overwrite All, 2 Skip, 3 Skip All; a
    // null sourcePath drops the "with" part.
    return ChoiceDialogs.choose(
        ConfirmDialog.QUESTION_ICON,
        null,
        owner.dialogTitle,
        "Should the file '" + FileOperationErrorHandler.escapeSpaces(target.getName()) + "' be overwritten?",
        "Trying to overwrite\n\n" + FileOperationErrorHandler.escapeSpaces(target.toPathString())
            + (sourcePath == null ? "" : "\n\nwith\n\n" + FileOperationErrorHandler.getPathText(sourcePath)),
        Arrays.asList(new String[]{"Overwrite", "Overwrite All", "Skip", "Skip All"}),
        0,
        owner.context
    );
  }
}

package nortania;

import java.nio.file.Path;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks whether a file is to be overwritten. {@link #open()} returns 0 for "Overwrite", 1 for "Overwrite All", 2 for
 * "Skip", 3 for "Skip All" and {@link ChoiceResult#CANCEL} for Cancel.
 */
class OverwriteChoiceDialog extends AbstractDialog {
  private static final String[] CHOICES = {"Overwrite", "Overwrite All", "Skip", "Skip All"};

  final FileOperationErrorHandler owner;
  final Path target;
  final Path source;

  OverwriteChoiceDialog(@NotNull FileOperationErrorHandler owner, @NotNull Path target, @Nullable Path source) {
    this.owner = owner;
    this.target = target;
    this.source = source;
  }

  @Override
  @NotNull
  protected ChoiceResult createDialog() {
    return ChoiceDialogs.choose(ConfirmDialog.QUESTION_ICON, null, owner.dialogTitle,
                                "Should the file '" + FileOperationErrorHandler.getPathText(target.getFileName()) + "' be overwritten?",
                                owner.buildOverwriteDetails(source, target), Arrays.asList(CHOICES), 0, owner.context);
  }
}

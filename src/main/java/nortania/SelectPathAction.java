package nortania;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * "Select Path" in the context menu of a {@link PathTextView}: selects the text of the path up to the segment the
 * menu was opened on, so that it can be copied with the keyboard.
 */
final class SelectPathAction extends BaseAction {
    private final PathTextView owner;
    private final String pathText;

    SelectPathAction(@NotNull PathTextView owner, @NotNull String label, @NotNull String pathText) {
        super(label);
        this.owner = owner;
        this.pathText = pathText;
    }

    @Override
    protected void execute() {
        final StyledText text = (StyledText) owner.getControl();
        text.setSelection(0, Math.min(pathText.length(), text.getCharCount()));
        text.setFocus();
    }
}

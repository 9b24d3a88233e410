package nortania;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialogs that offer several choices and Cancel.
 */
public final class ChoiceDialogs {

    private ChoiceDialogs() {
    }

    /**
     * @param id identifies the question; not shown
     * @return a dialog whose {@link ChoiceResult#open()} gives the index of the chosen button, or
     *     {@link ChoiceResult#CANCEL}
     */
    @NotNull
    public static ChoiceResult choose(@NotNull IconMessage icon, @Nullable String id, String title, String message,
                                      @Nullable String details, @NotNull List<String> choices, int defaultIndex,
                                      @NotNull PanelContext context) {
        return new ConfirmDialog(icon, title, message, null, details, context) {
            @Override
            @NotNull
            protected Button createButtons(@NotNull DialogButtonBuilder buttonBuilder, @NotNull SearchInput input) {
                Button defaultButton = null;
                for (int i = 0; i < choices.size(); i++) {
                    Button button = createButton(new DialogAction(this, choices.get(i), i), ButtonType.AFFIRMATION, buttonBuilder, input);
                    if (i == defaultIndex) {
                        defaultButton = button;
                    }
                }
                createButton(new DialogAction(this, Messages.cancelLabel(), CANCEL), ButtonType.CANCEL, buttonBuilder, null);
                return defaultButton;
            }
        };
    }
}

package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows message dialogs and waits until the user closes them.
 *
 * <p>The id of a dialog, where given, names it for the caller; the dialog
 * does not show it. The title is the title of the window, the message the
 * bold first line, the details the text below it.</p>
 */
public final class MessageDialogs {

    private MessageDialogs() {
    }

    /**
     * Return the images of the application: the icons of its first window
     * that has any.
     */
    @NotNull
    public static Image[] getApplicationImages() {
        for (Shell shell : Display.getDefault().getShells()) {
            Image[] images = shell.getImages();
            if (images.length > 0)
                return images;
        }
        return new Image[0];
    }

    /**
     * Show an error message with a Close button.
     *
     * @param id the id of the dialog, or null.
     * @param title the title of the dialog window.
     * @param message the message.
     * @param details the details of the message, or null.
     * @param applicationModal whether the dialog blocks all windows of the
     *     application, not only its parent window.
     * @param context the context of the dialog.
     */
    public static void showError(@Nullable String id, @NotNull String title,
                                 @NotNull String message, @Nullable String details,
                                 boolean applicationModal, @NotNull PanelContext context) {
        show(ConfirmDialog.ERROR_ICON, title, message, details, applicationModal, context);
    }

    /**
     * Show a warning with a Close button.
     *
     * @see #showError
     */
    public static void showWarning(@Nullable String id, @NotNull String title,
                                   @NotNull String message, @Nullable String details,
                                   boolean applicationModal, @NotNull PanelContext context) {
        show(ConfirmDialog.WARNING_ICON, title, message, details, applicationModal, context);
    }

    /**
     * Show an information with a Close button.
     *
     * @see #showError
     */
    public static void showInfo(@Nullable String id, @NotNull String title,
                                @NotNull String message, @Nullable String details,
                                boolean applicationModal, @NotNull PanelContext context) {
        show(ConfirmDialog.INFORMATION_ICON, title, message, details, applicationModal, context);
    }

    /**
     * Ask the user to confirm, with an affirmation and a Cancel button.
     *
     * @param icon the icon message of the dialog.
     * @param id the id of the dialog, or null.
     * @param title the title of the dialog window.
     * @param message the question.
     * @param details the details of the question, or null.
     * @param affirmationLabel the label of the affirmation button.
     * @param isDefaultYes whether Enter presses the affirmation button, else
     *     the Cancel button.
     * @param context the context of the dialog.
     *
     * @return whether the user chose the affirmation.
     */
    public static boolean confirm(@NotNull IconMessage icon, @Nullable String id,
                                  @NotNull String title, @NotNull String message,
                                  @Nullable String details, @NotNull String affirmationLabel,
                                  boolean isDefaultYes, @NotNull PanelContext context) {
        if (Display.getCurrent() == null) {
            // asked from a worker thread (e.g. a host key while connecting): the dialog opens on the UI thread
            boolean[] answer = new boolean[1];
            Display.getDefault().syncExec(() -> answer[0] = confirm(icon, id, title, message, details,
                affirmationLabel, isDefaultYes, context));
            return answer[0];
        }
        DontShowAgainDialog dialog = new DontShowAgainDialog(icon, title,
            message, null, details, affirmationLabel, Messages.cancelLabel(),
            isDefaultYes, context);
        return dialog.open() != ChoiceResult.CANCEL;
    }

    /**
     * Ask a question, with an affirmation and a Cancel button.
     *
     * @see #confirm
     */
    public static boolean ask(@Nullable String id, @NotNull String title,
                              @NotNull String message, @Nullable String details,
                              @NotNull String affirmationLabel, boolean isDefaultYes,
                              @NotNull PanelContext context) {
        return confirm(ConfirmDialog.QUESTION_ICON, id, title, message, details,
            affirmationLabel, isDefaultYes, context);
    }

    private static void show(@NotNull IconMessage icon, @NotNull String title,
                             @NotNull String message, @Nullable String details,
                             boolean applicationModal, @NotNull PanelContext context) {
        if (Display.getCurrent() == null) {
            // called from a worker thread (an Operation): the dialog opens on the UI thread, the caller waits
            Display.getDefault().syncExec(() -> show(icon, title, message, details, applicationModal, context));
            return;
        }
        int style = SWT.DIALOG_TRIM | (applicationModal? SWT.APPLICATION_MODAL : 0);
        new ConfirmDialog(style, icon, title, message, null, details, context).open();
    }
}

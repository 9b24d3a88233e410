package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Common words of the user interface, in English; they are translated where they are shown.
 */
public final class Messages {

    /** Ends the label of a menu item or button that asks for more input before it acts. */
    public static final String ellipsis = "...";

    private Messages() {
    }

    /**
     * Returns the label with the {@link #ellipsis} appended, for a command that asks for more input.
     */
    @NotNull
    public static String withEllipsis(@NotNull String label) {
        return label + ellipsis;
    }

    @NotNull
    public static String cancelLabel() {
        return "Cancel";
    }

    @NotNull
    public static String closeLabel() {
        return "Close";
    }

    /** The label of the button that confirms adding an item. */
    @NotNull
    public static String addLabel() {
        return "Add";
    }

    /** The label of the button that confirms editing an item. */
    @NotNull
    public static String editLabel() {
        return "Edit";
    }

    /** The label of the command that removes the selected items from a list. */
    @NotNull
    public static String getRemoveText() {
        return "Remove";
    }
}

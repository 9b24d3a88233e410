package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Thrown when the input of a field of a command (or of what the command is for) cannot be used; tells the user
 * why and names the field to correct.
 */
public class CommandException extends Exception {

    @NotNull
    private final InputField field;

    @Nullable
    private final String id;

    @Nullable
    private final String details;

    /**
     * @param field the field whose input cannot be used.
     * @param id the id of the message, or null.
     * @param reason why the input cannot be used.
     * @param details what the user can do about it, or null.
     */
    public CommandException(@NotNull InputField field, @Nullable String id, @NotNull String reason,
                            @Nullable String details) {
        super(reason);
        this.field = field;
        this.id = id;
        this.details = details;
    }

    /**
     * @param field the field whose input cannot be used.
     * @param id the id of the message, or null.
     * @param reason why the input cannot be used.
     */
    public CommandException(@NotNull InputField field, @Nullable String id, @NotNull String reason) {
        this(field, id, reason, null);
    }

    @NotNull
    public InputField getField() {
        return field;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @NotNull
    public String getReason() {
        return getMessage();
    }

    @Nullable
    public String getDetails() {
        return details;
    }
}

package nortania;

/**
 * The work a dialog runs when the user closes it with a choice (see {@link ChoiceResult#open(Task)}).
 */
public abstract class DialogCallback extends Task {

    /**
     * Nothing to run: the dialog only shows its message.
     */
    public static final DialogCallback NONE = new DialogCallback() {
        @Override
        protected void execute() {
        }
    };
}

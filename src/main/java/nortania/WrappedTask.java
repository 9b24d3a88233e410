/*
 * Holds a FileDropHandler as owner of an Action created with the given string.
 */
package nortania;

class WrappedTask extends Action {

    WrappedTask(FileDropHandler handler, String runnableObject) {
        super(runnableObject);
        this.owner = handler;

    }

    final FileDropHandler owner;

    @Override
    protected void execute() { }
}

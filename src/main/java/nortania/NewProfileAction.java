/*
 * Menu action that runs the browser's connections with no profile instead of an existing one.
 */
package nortania;

class NewProfileAction extends BaseAction {
    final Browser browser;

    NewProfileAction(Browser browser, String label) {
        super(label);
        this.browser = browser;
    }

    @Override
    protected void execute() {
        this.browser.connections.run(null, this.browser);
    }
}

/*
 * Menu action that opens a local path in the browser; it is created disabled when the path is
 * null.
 */
package nortania;

import java.nio.file.Path;

class OpenPathAction extends BaseAction {
    final Path path;
    final Browser browser;

    OpenPathAction(Browser browser, String label, Path path) {
        super(label);
        this.browser = browser;
        this.path = path;
        this.setEnabled(path != null);
    }

    @Override
    protected void execute() {
        this.browser.navigateTo(LocalFileSystem.fromPath(Assertions.assertNotNull(this.path)));
    }
}

/*
 * Menu action that, when executed, hands its stored connection profile and its browser to the
 * browser's connections runner.
 */
package nortania;

class ApplyAction2 extends BaseAction {
    final SftpProfile profile;
    final Browser browser;

    ApplyAction2(Browser browser, String label, SftpProfile profile) {
        super(label);
        this.browser = browser;
        this.profile = profile;
    }

    @Override
    protected void execute() {
        this.browser.connections.run(this.profile, this.browser);
    }
}

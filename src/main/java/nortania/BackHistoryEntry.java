/*
 * A menu entry that, when executed, navigates its browser to the back-history item it was built
 * for.
 */
package nortania;

class BackHistoryEntry extends Action {

    final BackHistoryMenu menu;
    final Browser browser;
    final ArchiveItem target;

    BackHistoryEntry(BackHistoryMenu m, String txt, Browser b, ArchiveItem t) {
        super(txt);
        menu = m;
        browser = b;
        target = t;
    }

    @Override
    protected void execute() {
        browser.navigateTo(target);
    }

}

/*
 * A menu entry that, when executed, navigates its browser to the forward-history item it was built
 * for.
 */
package nortania;

class ForwardHistoryEntry extends Action {

    final ForwardHistoryMenu menu;
    final Browser browser;
    final ArchiveItem target;

    ForwardHistoryEntry(ForwardHistoryMenu m, String txt, Browser b, ArchiveItem t) {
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

/*
 * Offers a forward-navigation command and the menu of later locations in a browser pane's history.
 * It is eligible when the base check passes and the history has a forward entry, and running it
 * navigates to the item that h.forward() returns. fillMenu walks the forward paths, skips repeats
 * and adds one entry per distinct item. getPane uses the comparison's current browser, and
 * subclasses may override it to bind a fixed pane.
 */
package nortania;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ForwardHistoryMenu extends AbstractFileOperation implements MenuFiller {

    public static Action create(Browser pane, FolderComparison s)
    {
        return new ForwardHistoryAction(s, pane);
    }
    
    public ForwardHistoryMenu(FolderComparison s) { super(s); init(); }
    
    @Override
    protected boolean isEligible(@NotNull Object someComparison)
    {
        return checkEligible((FolderComparison)someComparison);
    }

    @Override
    protected final boolean checkEligible(@NotNull FolderComparison s) {
        return super.checkEligible(s) && getPane(s).getHistory().hasForward();
    }

    protected final void runFor(@NotNull FolderComparison s) {
        Browser browser;
        History h;

        browser = getPane(s);
        h = browser.getHistory();

        browser.navigateTo((ArchiveItem) h.forward());
    }

    @Override
    public void fillMenu(@NotNull MenuBuilder2 menu) {
        Browser browser;
        History history;
        ArchiveItem item;
        Set<ArchiveItem> already;
        ForwardHistoryEntry smi;
        Iterator<ArchiveItem> iter;

        browser = getPane((FolderComparison)getContext());
        history = browser.getHistory();
        already = new HashSet<>();

        iter = history.getForwardPaths().iterator();
        for (boolean first = true; iter.hasNext(); ) {
            item = iter.next();

            // HashSet.add returns false for an item already seen, so a location that occurs twice
            // in the forward paths is listed once, at its first position.
            if (!already.add(item)) {
                continue;
            }

            smi = new ForwardHistoryEntry(this, item.getPathString(), browser, item);

	        // Only the first distinct entry is added as the menu default; every later one goes
	        // through addItemWithoutDefault.
	        if (first) {
                menu.addItem(smi);
                first = false;
            }
            else {
                menu.addItemWithoutDefault(smi);
            }
        }
    }

    @NotNull
    protected Browser getPane(@NotNull FolderComparison s) {
        Browser browser;

        browser = s.getCurrent();

        return browser;
    }

    @Override
    protected void execute(@NotNull Object someComparison) {
        runFor((FolderComparison)someComparison);
    }

}

/*
 * Base for commands that copy a text description of the current comparison state to the clipboard.
 * Each subclass implements describe from the current state item and the current difference entry,
 * which may be null. runFor asks for that text and, unless it is empty, copies it using the SWT
 * display taken from the page's storage.
 */
package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DisplayAction extends AbstractFileOperation {

    public static Action newStringItem(FolderComparison s, MainPage page) {
        return new StringDisplayAction(s, page);
    }

    public static Action newNameItem(FolderComparison s, MainPage page) {
        return new ResolvedDisplayAction(s, page);
    }

    public static Action newPathItem(FolderComparison s, MainPage page) {
        return new PathDisplayAction(s, page);
    }

    private final MainPage page;

    DisplayAction(FolderComparison s, MainPage p) {
        super(s);
        page = p;
        init();
    }

    @Nullable
    protected abstract String describe(ArchiveItem item, @Nullable FileEntry2 fi);

    protected void runFor(@NotNull FolderComparison s) {
        String path;
        FileEntry2 fi;
        Display qual;
        
        fi = s.getCurrentDiff();
        path = describe(s.getCurrentState(), fi);
        
        // When TextUtils.isEmpty reports the description empty, the command returns and the
        // clipboard is left unchanged.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        qual = page.getStorage().getDisplay();
        CompositeMetrics.copyToClipboard(path, qual);
    }

    @Override
    protected void execute(@NotNull Object someComparison) {
        runFor((FolderComparison)someComparison);
    }

}

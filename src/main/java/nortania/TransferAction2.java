/*
 * Puts the comparison's difference entries, taken from the current file system, onto the cut/copy
 * manager's clipboard, using the recursive flag fixed at construction. The command is eligible
 * only when a current file exists and the difference count is above zero.
 */
package nortania;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class TransferAction2 extends AbstractFileOperation {

    private final CutCopyManager op;
    private final boolean recursive;

    public TransferAction2(boolean recursive, FolderComparison s, Session2 ses) {
        super(s);
        this.recursive = recursive;
        op = ses.getCutCopyManager();
        init();
    }

    @Override
    protected boolean isEligible(@NotNull Object someComparison)
    {
        return checkEligible((FolderComparison)someComparison);
    }

    @Override
    protected boolean checkEligible(@NotNull FolderComparison s) {
        return
            super.checkEligible(s) &&
            s.getCurrentFile() != null &&
            s.getDifferenceCount() > 0;
    }

    protected void runFor(@NotNull FolderComparison s) {
        LocalFileSystem src;
        Set<FileEntry2> items;

        src = s.getCurrentFile();
        items = s.getDifferences();

        // The eligibility conditions are checked again at run time, so a missing source or an
        // empty difference set ends the command without calling the cut/copy manager.
        if (src == null || items.isEmpty()) {
            return;
        }

        op.copyToClipboard(src, items, recursive);
    }

    @Override
    protected void execute(@NotNull Object someComparison) {
        runFor((FolderComparison)someComparison);
    }

}

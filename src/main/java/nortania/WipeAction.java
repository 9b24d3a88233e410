/*
 * Asks for confirmation and then starts a free-space wipe below the root of the current side's
 * local file system. The action is eligible only when that file system exists. execute opens a
 * dialog with a don't-show-again choice, and the dialog's WipeFreeSpace callback receives the
 * browser and the root.
 */
package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class WipeAction extends AbstractFileOperation {
    /**
     * Integer option for the wipe buffer size, with 1 as its lowest allowed value and a default of
     * 64.
     */
    static final AbstractIntegerOption bufferSizeOption = new @IntegerOption(
        key = "wipe.bufferSize",
        min = 1,
        def = 64,
        needsRestart = false,
        desc = "This option determines the buffer size in KiB of the wipe command. It might influence the performance."
    ) WipeBufferSizeOption();
    /**
     * Logger for the wipe feature, shared within the package.
     */
    static final Logger WIPE_KEY = LoggerFactory.getLogger("wipe");
    final MainPage context;
    final FileOperations fileSystem;

    public WipeAction(FolderComparison comparison, MainPage context, FileOperations fileSystem) {
        super(comparison);
        this.context = context;
        this.fileSystem = fileSystem;
        this.init();
    }

    @Override
    protected boolean checkEligible(@NotNull FolderComparison comparison) {
        if (comparison == null) {
            $$$reportNull$$$0(0);
        }

        if (!super.checkEligible(comparison)) {
            return false;
        } else {
            // Eligible only when the current side has a local file system.
            return comparison.getCurrentFile() != null;
        }
    }

    protected void execute(@NotNull FolderComparison comparison) {
        if (comparison == null) {
            $$$reportNull$$$0(1);
        }

        Browser browser = comparison.getCurrent();
        LocalFileSystem leftFileSystem = comparison.getCurrentFile();
        // Repeats the eligibility check so a missing file system at run time leads to no action.
        if (leftFileSystem == null) {
            return;
        }

        Path root = leftFileSystem.requireRoot();
        ChoiceResult dialog = new DontShowAgainDialog((String) null, "Wipe Free Space", "Do you want to wipe free space?", "This will create large files with zero content until the disk is full or the operation is aborted.", "Wipe", false, this.context.getShell());
        dialog.setShell(browser.getShell());
        dialog.open(new WipeFreeSpace(this, browser, root));
    }

    @Override
    protected void execute(@NotNull Object comparison) {
        this.execute((FolderComparison) comparison);
    }

    @Override
    protected boolean isEligible(@NotNull Object comparison) {
        return this.checkEligible((FolderComparison) comparison);
    }

    /**
     * Always reports argument 0, which is right for both callers since each checks its first
     * argument.
     */
    private static void $$$reportNull$$$0(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}

package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the viewer's background page loads: reads the lines around a target position (the scan starts up to
 * 64 KiB before it, so that lines above are known as well) until enough lines from the target on are read, then
 * shows the result on the UI thread.
 */
abstract class PageJob extends ProgressScanner {
    private final long target;
    private final int needed;
    private int count;

    /**
     * @param target the position from which lines are counted.
     * @param needed the number of lines to read from the target on, or -1 to read up to the end.
     */
    PageJob(@NotNull SelectionController owner, long target, int needed) {
        super(owner);
        this.target = target;
        this.needed = needed;
    }

    @Override
    protected boolean onProgress(long pos, long end) {
        process(pos, end);
        if (pos >= target) count++;
        return needed < 0 || count < needed;
    }

    /**
     * Takes the read lines as the controller's lines and scrolls to the line at the given index of them.
     */
    final void showFrom(@NotNull EntryIndex results, int index) {
        List entries = results.entries;
        if (entries.isEmpty()) {
            // an empty (or unreadable) source shows one empty line
            results.add(owner.startPos, owner.startPos, "");
            results.setBounded(true);
        }
        owner.entries = results;
        int i = Math.max(0, Math.min(index, entries.size() - 1));
        owner.scrollTo(((TimedText) entries.get(i)).start, 0L);
    }

    /**
     * Returns the index of the line that starts at or before the position in the results, 0 if none does.
     */
    static int indexAt(@NotNull EntryIndex results, long position) {
        List entries = results.entries;
        int found = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (((TimedText) entries.get(i)).start <= position) found = i;
            else break;
        }
        return found;
    }

    /**
     * Returns the highest index a page of the given number of lines can start at.
     */
    static int lastPageStart(@NotNull EntryIndex results, int pageLines) {
        return Math.max(0, results.entries.size() - pageLines);
    }
}

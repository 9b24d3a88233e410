package nortania;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The folders a File Manager pane showed, for going back and forward like a web browser.
 */
public final class History {

    private static final int MAX_SIZE = 50;

    private final Deque<ArchiveItem> back = new ArrayDeque<>();
    private final Deque<ArchiveItem> forward = new ArrayDeque<>();
    @Nullable
    private ArchiveItem current;

    /**
     * Notes that the pane now shows the folder; a folder other than the current one ends the forward history.
     */
    public void visit(@NotNull ArchiveItem folder) {
        if (folder.equals(current)) {
            return;
        }
        if (current != null) {
            back.push(current);
            while (back.size() > MAX_SIZE) {
                back.removeLast();
            }
        }
        forward.clear();
        current = folder;
    }

    public boolean hasBack() {
        return !back.isEmpty();
    }

    public boolean hasForward() {
        return !forward.isEmpty();
    }

    /**
     * Steps one folder back.
     *
     * @return the folder to show now
     */
    @NotNull
    public ArchiveItem back() {
        ArchiveItem previous = back.pop();
        if (current != null) {
            forward.push(current);
        }
        current = previous;
        return previous;
    }

    /**
     * Steps one folder forward.
     *
     * @return the folder to show now
     */
    @NotNull
    public ArchiveItem forward() {
        ArchiveItem next = forward.pop();
        if (current != null) {
            back.push(current);
        }
        current = next;
        return next;
    }

    /**
     * @return the folders before the current one, the nearest first
     */
    @NotNull
    public List<ArchiveItem> getBackPaths() {
        return new ArrayList<>(back);
    }

    /**
     * @return the folders after the current one, the nearest first
     */
    @NotNull
    public List<ArchiveItem> getForwardPaths() {
        return new ArrayList<>(forward);
    }
}

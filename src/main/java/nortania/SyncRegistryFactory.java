package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the program's {@link SyncRegistry}: the tool bar groups of actions, and the window the notifications pop up
 * in (the active window, else the first open one).
 */
public final class SyncRegistryFactory {

    private SyncRegistryFactory() {
    }

    @NotNull
    public static Registry create(@NotNull FileCache history) {
        return new Registry(history);
    }

    /**
     * The registry; its groups are filled with {@link #add}.
     */
    public static final class Registry implements SyncRegistry {

        private final FileCache history;
        private final Map<String, List<Action>> groups = new LinkedHashMap<>();
        private Shell hiddenShell;

        private Registry(@NotNull FileCache history) {
            this.history = history;
        }

        /**
         * Returns the history of used files and directories.
         */
        @NotNull
        public FileCache getHistory() {
            return history;
        }

        /**
         * Appends the action to the tool bar group of the given name.
         */
        public synchronized void add(@NotNull String group, @NotNull Action action) {
            groups.computeIfAbsent(group, key -> new ArrayList<>()).add(action);
        }

        @NotNull
        @Override
        public synchronized List<? extends Action> get(@NotNull String group) {
            final List<Action> actions = groups.get(group);
            return actions != null ? Collections.unmodifiableList(new ArrayList<>(actions)) : Collections.emptyList();
        }

        /**
         * Returns the window the notifications belong to: the active window, else the first visible one, else an
         * invisible window kept for them. Must be called on the UI thread.
         */
        @NotNull
        @Override
        public Shell getShell() {
            final Display display = Display.getDefault();
            final Shell active = display.getActiveShell();
            if (active != null && !active.isDisposed()) {
                return active;
            }
            for (Shell shell : display.getShells()) {
                if (!shell.isDisposed() && shell.isVisible()) {
                    return shell;
                }
            }
            if (hiddenShell == null || hiddenShell.isDisposed()) {
                hiddenShell = new Shell(display, SWT.NO_TRIM);
            }
            return hiddenShell;
        }
    }
}

/*
 * Toggling search action. Run while idle, it starts a background glob walk that fills a fresh
 * result list; run while a search is active, it cancels that search instead. The cancel flag also
 * marks the running state and sets the button label to Stop or Search. After a walk completes, the
 * status shows the match count for a second with the action disabled. Then, on the UI thread, the
 * flag is cleared and the action re-enabled.
 */
package nortania;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.Nullable;

class SearchJob extends Action {

    final LabeledCombo history;
    final ResultsTable resultsTable;
    @Nullable
    private Cancellation cancelFlag;
    String found = " directories found";
    final FindPanel mainWindow;

    public SearchJob(FindPanel panel, LabeledCombo history, ResultsTable resultsTable) {
        this.mainWindow = panel;
        this.history = history;
        this.resultsTable = resultsTable;
        setCancelFlag(null);
    }

    @Override
    protected void execute() {
        // The flag is checked and cleared under the lock, so a second click cancels the search
        // rather than starting a parallel one. cancel only sets the flag; the background task
        // still runs its final reset.
        synchronized (this) {
            if (cancelFlag != null) {
                cancelFlag.cancel();
                cancelFlag = null;
                return;
            }
        }
        
        String p = history.getText();
        if (p == null) {
            return;
        }
        
        // The table receives the same list that the walk appends to, so each ResultsUiTask refresh
        // shows it growing.
        List list = new ArrayList();
        resultsTable.setItems(list);
        BooleanSupplier search = search(p, list);
        mainWindow.pathHelper.execute(() -> {
            if (search.getAsBoolean()) {
                AppContext2.runOn(() -> {
                    mainWindow.host.getStatus().setText(DecimalFormat.getIntegerInstance().format(list.size()) + found);
                    setEnabled(false);
                }, resultsTable.getControl());
                StartupDelay.sleepMillis(1000L);
            }
            AppContext2.runOn(() -> {
                setCancelFlag(null);
                setEnabled(true);
            }, resultsTable.getControl());
        });
    }

    // Takes the pattern p into its history and returns the walk, run in the background, that adds what it finds to
    // the list; false when the search was cancelled.
    BooleanSupplier search(String p, List list) {
        // The pattern is lower-cased before globbing, so "*.PNG" is matched as "*.png".
        GlobPredicate pattern = new GlobPredicate(Globs.glob(p.toLowerCase()));
        addToHistory(p, mainWindow.filters.items, history);
        UiTask uiTask = new ResultsUiTask(this, 100, 
                false, resultsTable, list);
        SearchCancelFlag flag = new SearchCancelFlag(mainWindow);
        setCancelFlag(flag);
        return () -> FindPanel.walkTree(mainWindow.context.requireRoot(), pattern, mainWindow.host.getStatus(), flag, 
                f -> {
                    list.add(f);
                    uiTask.scheduleUpdate(true);
                });
    }

    /**
     * Moves p to the front and removes any earlier copy, so each entry appears once. For example,
     * [b, a] plus a gives [a, b].
     */
    static void addToHistory(String p, List list, LabeledCombo history) {
        list.remove(p);
        list.add(0, p);
        history.setItems(list, p);
    }

    void setCancelFlag(@Nullable Cancellation flag) {
        String s;
        synchronized (this) {
            cancelFlag = flag;
            s = cancelFlag != null ? "Stop" : "Search";
        }
        setName(s);
    }
}

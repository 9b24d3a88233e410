package nortania;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class SearchJob extends Action {

    private final LabeledCombo history;
    final ResultsTable resultsTable;
    @Nullable
    private SearchCancelFlag cancelFlag;
    final FindPanel mainWindow;

    public SearchJob(FindPanel panel, LabeledCombo history, ResultsTable resultsTable) {
        this.mainWindow = panel;
        this.history = history;
        this.resultsTable = resultsTable;
        setCancelFlag(null);
    }

    @Override
    protected void execute() {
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
        
        GlobPredicate pattern = new GlobPredicate(Globs.glob(p.toLowerCase()));
        addToHistory(p, mainWindow.filters.items, history);

        List list = new ArrayList();
        resultsTable.setItems(list);

        UiTask uiTask = new ResultsUiTask(this, 100, 
                false, resultsTable, list);
        SearchCancelFlag flag = new SearchCancelFlag(mainWindow);
        setCancelFlag(flag);
        mainWindow.pathHelper.execute(() -> {
            if (FindPanel.walkTree(mainWindow.context.requireRoot(), pattern, mainWindow.host.getStatus(), flag, 
                    f -> {
                        list.add(f);
                        uiTask.scheduleUpdate(true);
                    })) {
                AppContext2.runOn(() -> {
                    mainWindow.host.getStatus().setText(DecimalFormat.getIntegerInstance().format(list.size()) + " directories found");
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

    static void addToHistory(String p, List list, LabeledCombo history) {
        list.remove(p);
        list.add(0, p);
        history.setItems(list, p);
    }

    private void setCancelFlag(@Nullable SearchCancelFlag flag) {
        String s;
        synchronized (this) {
            cancelFlag = flag;
            s = cancelFlag != null ? "Stop" : "Search";
        }
        setName(s);
    }
}

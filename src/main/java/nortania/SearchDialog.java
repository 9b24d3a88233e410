package nortania;

import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "Search"/"Stop" button of the Find dialog's "Files" group: searches the folder tree of the pane for files
 * whose name matches the "File Pattern" and, if "Content" is given, that contain it; the results fill the table
 * while the search runs. Pressed again while it runs, it stops the search.
 */
class SearchDialog extends Action {
    private final SearchPanel panel;
    private final LabeledCombo filePattern;
    private final LabeledCombo content;
    private final CheckBox caseBox;
    private final CheckBox wholeWordsBox;
    final ResultsTable resultsTable;
    @Nullable
    private PanelCancelFlag cancelFlag;

    SearchDialog(@NotNull SearchPanel panel, @NotNull LabeledCombo filePattern, @NotNull LabeledCombo content,
            @NotNull CheckBox caseBox, @NotNull CheckBox wholeWordsBox, @NotNull ResultsTable resultsTable) {
        this.panel = panel;
        this.filePattern = filePattern;
        this.content = content;
        this.caseBox = caseBox;
        this.wholeWordsBox = wholeWordsBox;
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

        String pattern = filePattern.getText();
        if (pattern == null) {
            return;
        }
        String text = content.getText();
        boolean caseSensitive = caseBox.isSelected();
        boolean wholeWords = wholeWordsBox.isSelected();

        SearchOptions options = panel.searchOptions;
        SearchJob.addToHistory(pattern, options.filePatterns, filePattern);
        if (text != null) {
            SearchJob.addToHistory(text, options.contentPatterns, content);
        }
        options.caseSensitive = caseSensitive;
        options.wholeWordsOnly = wholeWords;
        panel.lastSearch = text;

        Predicate namePredicate = panel.parsePattern(pattern);
        SearchMatcher matcher = text != null ? new SearchMatcher(text, !caseSensitive, wholeWords) : null;

        List results = new ArrayList();
        resultsTable.setItems(results);
        UiTask uiTask = new SearchResultsTask(this, 100, false, resultsTable, results);
        PanelCancelFlag flag = new PanelCancelFlag(panel);
        setCancelFlag(flag);
        Path root = panel.renamer.requireRoot();
        ProgressIndicator status = panel.host.getStatus();
        panel.context.execute(() -> {
            boolean finished = SearchPanel.searchTree(root, status, flag, (file, attributes) -> {
                Path path = (Path) file;
                Path name = path.getFileName();
                if (name != null && namePredicate.test(name.toString())
                        && (matcher == null || SearchPanel.searchFile(path, matcher))) {
                    synchronized (results) {
                        results.add(new FileEntry(path, (java.nio.file.attribute.BasicFileAttributes) attributes));
                    }
                    uiTask.scheduleUpdate(true);
                }
            });
            if (finished) {
                AppContext2.runOn(() -> {
                    int count;
                    synchronized (results) {
                        count = results.size();
                    }
                    status.setText(DecimalFormat.getIntegerInstance().format(count) + " files found");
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

    private void setCancelFlag(@Nullable PanelCancelFlag flag) {
        String name;
        synchronized (this) {
            cancelFlag = flag;
            name = cancelFlag != null ? "Stop" : "Search";
        }
        setName(name);
    }
}

package nortania;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * The "Search"/"Stop" button of the Find dialog's "Files" group: searches the folder tree of the pane for files
 * whose name matches the "File Pattern" and, if "Content" is given, that contain it; the results fill the table
 * while the search runs. Pressed again while it runs, it stops the search.
 */
class SearchDialog extends SearchJob {
    private final SearchPanel panel;
    private final LabeledCombo content;
    private final CheckBox caseBox;
    private final CheckBox wholeWordsBox;

    SearchDialog(@NotNull SearchPanel panel, @NotNull LabeledCombo filePattern, @NotNull LabeledCombo content,
            @NotNull CheckBox caseBox, @NotNull CheckBox wholeWordsBox, @NotNull ResultsTable resultsTable) {
        super(new FindPanel(panel.renamer, panel.context, null, panel.host), filePattern, resultsTable);
        this.panel = panel;
        this.content = content;
        this.caseBox = caseBox;
        this.wholeWordsBox = wholeWordsBox;
        found = " files found";
    }

    @Override
    BooleanSupplier search(String pattern, List results) {
        String text = content.getText();
        boolean caseSensitive = caseBox.isSelected();
        boolean wholeWords = wholeWordsBox.isSelected();

        SearchOptions options = panel.searchOptions;
        addToHistory(pattern, options.filePatterns, history);
        if (text != null) {
            addToHistory(text, options.contentPatterns, content);
        }
        options.caseSensitive = caseSensitive;
        options.wholeWordsOnly = wholeWords;
        panel.lastSearch = text;

        Predicate namePredicate = panel.parsePattern(pattern);
        SearchMatcher matcher = text != null ? new SearchMatcher(text, !caseSensitive, wholeWords) : null;
        UiTask uiTask = new SearchResultsTask(this, 100, false, resultsTable, results);
        PanelCancelFlag flag = new PanelCancelFlag(panel);
        setCancelFlag(flag);
        Path root = panel.renamer.requireRoot();
        return () -> SearchPanel.searchTree(root, panel.host.getStatus(), flag, (file, attributes) -> {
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
    }
}

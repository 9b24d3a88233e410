/*
 * Builds the search panel and supplies its search helpers. buildPanel creates pattern and content
 * combos seeded from SearchOptions, two check boxes, a results table and a search button. It
 * registers them with the search input and lays them out on an eight-column grid. The table's
 * selection feeds both the View action and the host's current path. Static helpers walk a tree
 * with cancellation and scan files line by line for a matcher, retrying a file as ISO-8859-1 when
 * reading it as UTF-8 fails.
 */
package nortania;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SearchPanel {

    final LocalFileSystem renamer;
    final ProcessSettings context;
    final DateFormat dateFormat;
    private final KeyFilter resultsViewer;
    final MainPage options;
    final SearchOptions searchOptions;
    final FindHost host;
    /**
     * Last search text. While it is null, View opens the file without search options.
     */
    @Nullable
    String lastSearch;
    
    public SearchPanel(LocalFileSystem renamer, ProcessSettings context, DateFormat dateFormat, 
            KeyFilter resultsViewer, MainPage options, SearchOptions searchOptions, 
            FindHost host) {
        this.renamer = renamer;
        this.context = context;
        this.dateFormat = dateFormat;
        this.resultsViewer = resultsViewer;
        this.options = options;
        this.searchOptions = searchOptions;
        this.host = host;
    }

    public void buildPanel(SearchInput c, 
            @NotNull Composite composite) {
        Composite inner = ControlFactory.createThemedPanel(composite);
        LabeledCombo filePattern = new LabeledCombo("File Pattern", inner);
        // Empty histories get a default, "*" for the file pattern and "" for the content pattern.
        // Otherwise the second argument is null.
        filePattern.setItems(
                searchOptions.filePatterns, searchOptions.filePatterns.isEmpty() ? "*" : null);
        LabeledCombo content = new LabeledCombo("Content", inner);
        content.setItems(
                searchOptions.contentPatterns, searchOptions.contentPatterns.isEmpty() ? "" : null);
        CheckBox caseBox = new CheckBox(Icons.caseSensitiveText(), inner);
        caseBox.setSelected(searchOptions.caseSensitive);
        CheckBox wholeWordsBox = new CheckBox("Match whole-words only", inner);
        wholeWordsBox.setSelected(searchOptions.wholeWordsOnly);
        ResultsTable results = createResultsTable(inner);
        Button button = ButtonFactory.createButton(
               new SearchDialog(this, filePattern, content, caseBox, wholeWordsBox, results),
                inner);
        Widgets.setDefaultButton(button);
        // Focusing either combo makes the search button the host's current button. Focus in the
        // results table clears it again, as set up in createResultsTable.
        Listener listener = event -> {
            host.setButton(button);
        };
        filePattern.getControl().addListener(SWT.FocusIn, listener);
        content.getControl().addListener(SWT.FocusIn, listener);
        filePattern.setSearchInput(c);
        content.setSearchInput(c);
        caseBox.setSearchInput(c);
        wholeWordsBox.setSearchInput(c);
        c.add(button);
        
        // Eight columns are declared. The hint label starts at column 2, and the button sits in
        // column 7 on the content row.
        LayoutBuilder layout = LayoutBuilder.forComposite(inner);
        layout.addColumn2();
        layout.addColumnOfSecondaryWidth();
        layout.addColumn2();
        layout.addColumnOfDefaultWidth();
        layout.addColumn2();
        layout.addFillColumn();
        layout.addColumnOfDefaultWidth();
        layout.addColumn2();
        layout.addWidgetSpan(filePattern, layout.addRow(), 0, 1, 4);
        layout.addRowOfDefaultHeight();
        layout.addControlSpan(Labels.create(
                "*.png, *.jpg; \"literal search\"; ignore-case; Case-Sensitive; part1 part2", 
                        AppContext2.getInstance().getFont(), 
                        inner), 
                layout.addRow(), 2, 1, 4);
        layout.addRowOfDefaultHeight();
        layout.addWidgetSpan(content, layout.addRow(), 0, 1, 4);
        layout.addControl(button, layout.getLastRowIndex(), 7);
        layout.addRowOfDefaultHeight();
        layout.addItem(caseBox, layout.addRow(), 2);
        layout.addItem(wholeWordsBox, layout.getLastRowIndex(), 4);
        layout.addRowOfDefaultHeight();
        // The table takes the fill row and spans all eight columns, so it absorbs the extra space.
        layout.addControlSpan(results.getControl(), layout.addFillRow(), 0, 1, 8);
    }

    @NotNull
    private ResultsTable createResultsTable(Composite composite) {
        ResultsTable table = new ResultsTable(true, composite);
        addColumns(table);
        table.setSizeHint(7, 300);
        table.setColumns(new Column[] {
            new Column("Path", false),
            new Column("Name", false)
        });
        // Rows start sorted by file name, using a key built with descending set to false.
        TableSorter.install(table, 
                new FileNameColumnKey(this, false), false);
        ViewAction view = new ViewAction(this, resultsViewer);
        table.onSelectionChanged(() -> {
            // A cleared selection gives null, which disables View and clears the host's path.
            FileEntry entry = (FileEntry) table.getSelectedItem();
            Path path = entry != null ? entry.path : null;
            view.setSelectedPath(path);
            host.setPath(path);
        });
        table.addAction(view);
        table.setContextMenu(menu -> {
            menu.addItem(view);
        });
        table.getControl().addListener(SWT.FocusIn, event -> host.setButton(null));
        return table;
    }
    
    private void addColumns(ResultsTable table) {
        table.addColumn(new NameColumn2(this, "Name"));
        table.addColumn(new PathColumn2(this, "Path"));
        table.addColumn(new SizeColumn(this, "Size"));
        table.addColumn(new LastModifiedColumn(this, "Last Modified"));
    }

    /**
     * Turns user text into a predicate. If the text has double quotes, they are removed and the
     * rest is globbed as-is, with case kept. Unquoted text without *, ? or a comma is treated as
     * space-separated words, so "foo bar" becomes "*foo*bar*". Unquoted text that
     * Strings.isLiteral rejects is lower-cased and wrapped in a GlobPredicate; anything else goes
     * to the plain glob.
     */
    @NotNull
    Predicate parsePattern(String p) {
        int initialLength = p.length();
        p = Strings.removeChar(p, '"');
        if (p.length() == initialLength) {
            if (!Strings.contains(p, '*') && !Strings.contains(p,'?') && !Strings.contains(p, ',')) {
                // looks like a literal - convert to a glob search by inserting extra globs
                String[] parts = p.split(" +");
                StringBuilder builder = new StringBuilder();
                builder.append('*');
                for (String part : parts) {
                    builder.append(part);
                    builder.append('*');
                }
                p = builder.toString();
            }
            if (!Strings.isLiteral(p)) {
                return new GlobPredicate(Globs.glob(p.toLowerCase()));
            }
        }
        Predicate pattern = Globs.glob(p);
        return pattern;
    }
    
    /**
     * Returns false only when the walk was cancelled. Other I/O failures are logged and still
     * count as a completed search. The finally block clears the progress text in every case.
     */
    static boolean searchTree(Path directory, ProgressIndicator progress,
            Cancellation cancel, BiConsumer consumer) {
        try {
            try {
                Files.walkFileTree(directory, new SearchFileVisitor(consumer, directory, progress, cancel));
            } catch (SearchAbortedException ex) {
                return false;
            } catch (IOException ex) {
                LocalFileSystem.LOG.error("Failed to search " + directory, ex);
            }
            return true;
        } finally {
            progress.setText(null);
        }
    }

    /**
     * UTF-8 is tried first. Only an IOException, such as a MalformedInputException on bytes
     * invalid in UTF-8, triggers the ISO-8859-1 retry, which maps every byte to a character. A
     * clean UTF-8 read with no match returns false without a retry. A failed retry is logged at
     * debug level and counts as no match.
     */
    static boolean searchFile(Path file, SearchMatcher pattern) {
        try {
            if (searchFileWithCharset(file, StandardCharsets.UTF_8, pattern)) {
                return true;
            }
        } catch (IOException ex) {
            // fall back to ISO-8859-1
            try {
                if (searchFileWithCharset(file, StandardCharsets.ISO_8859_1, pattern)) {
                    return true;
                }
            } catch (IOException ex2) {
                LocalFileSystem.LOG.debug("Failed to read " + file, ex2);
                return false;
            }
        }
        return false;
    }

    /**
     * Try-with-resources closes the reader whether a line matched, no line matched, or reading
     * threw.
     */
    private static boolean searchFileWithCharset(Path file, Charset utf8, SearchMatcher pattern) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(file, utf8)) {
            if (searchLines(reader, pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The matcher sees one line at a time without its line terminator, and reading stops at the
     * first line it contains.
     */
    private static boolean searchLines(BufferedReader reader, SearchMatcher pattern) throws IOException {
        String line = reader.readLine();
        while (line != null) {
            if (pattern.contains(line)) {
                return true;
            }
            line = reader.readLine();
        }
        return false;
    }
}

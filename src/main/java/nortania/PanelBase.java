/*
 * createAction gives an Action that, when run, creates fresh sections, opens a PopupDialog over
 * them and resets every section afterwards. In the dialog, each edit of the text field runs
 * search, which asks every section for its items and rebuilds a table of title rows and item rows.
 * The table paints the rows itself and keeps the selection off titles. Enter or a double-click
 * hands the selected item to its section for an action, which runs after the dialog has closed.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The path popup of the File Manager: a text field and below it the rows that the sections
 * ({@link #createSections()}) find for the typed text, each section under its title. Enter or a double-click
 * chooses the selected row. {@link #createAction(int)} gives the actions that open it: 1 for the recent paths,
 * 2 to change the path, 3 for the path menu (the favorites and drives).
 */
public abstract class PanelBase implements ActionFactory {

    /**
     * Action kinds; any other kind gives the path menu.
     */
    private static final int RECENT_PATHS = 1;
    private static final int CHANGE_PATH = 2;

    private final Composite parent;

    protected PanelBase(@NotNull Composite parent) {
        this.parent = parent;
    }

    /**
     * Create the sections of the popup, in the order shown: favorites, recent paths, path completion, actions.
     */
    @NotNull
    protected abstract ListPopup[] createSections();

    /**
     * Set where the popup dialog opens and keeps its size.
     */
    protected abstract void saveState(@NotNull ChoiceResult dialog);

    @Override
    @NotNull
    public Action createAction(int kind) {
        // Kind 1 is named Recent Directory, kind 2 Change Path, any other Path Menu; the name is
        // also the dialog's title.
        String name = kind == RECENT_PATHS ? "Recent Directory" : kind == CHANGE_PATH ? "Change Path" : "Path Menu";
        return new Action(name) {
            @Override
            protected void execute() {
                open(kind, name);
            }
        };
    }

    private void open(int kind, @NotNull String title) {
        // A disposed parent opens nothing, since the dialog is built on the parent's shell.
        if (parent.isDisposed()) {
            return;
        }
        ListPopup[] sections = createSections();
        // the section whose last text fills the field: 1 recent paths, 2 path completion, 3 favorites
        int start = kind == RECENT_PATHS ? 1 : kind == CHANGE_PATH ? 2 : 0;
        // The start index is clamped to the last section; with no sections it is -1, and
        // populateShell checks the length before using it.
        PopupDialog dialog = new PopupDialog(title, sections, Math.min(start, sections.length - 1),
            new PanelContext(parent.getShell()));
        // saveState is called before open, so the dialog's place and size are set before it shows.
        saveState(dialog);
        try {
            dialog.open();
        }
        finally {
            // The finally resets every section even when open throws.
            for (ListPopup section : sections) {
                section.reset();
            }
        }
    }

    /**
     * One row of the popup: a section title (item null) or an item of a section.
     */
    private static final class Row {
        final ListPopup section;
        @Nullable
        final Object item;

        Row(@NotNull ListPopup section, @Nullable Object item) {
            this.section = section;
            this.item = item;
        }
    }

    /**
     * rows mirrors the table items one to one: each table item is empty, and paintRow draws it
     * from the Row at the same index.
     */
    private static final class PopupDialog extends ChoiceResult {
        private final ListPopup[] sections;
        /**
         * Index of the section whose last text fills the field and whose items take the first
         * selection.
         */
        private final int startSection;
        private final List<Row> rows = new ArrayList<>();
        private ContextInfo field;
        private Table table;

        PopupDialog(@NotNull String title, @NotNull ListPopup[] sections, int startSection,
            @NotNull PanelContext context) {
            super(SWT.DIALOG_TRIM | SWT.RESIZE, title, context);
            this.sections = sections;
            this.startSection = startSection;
        }

        @Override
        protected void populateShell(@NotNull Shell shell) {
            Composite panel = new Composite(shell, SWT.NONE);
            // Two columns, with the table spanning both on the row below the field.
            panel.setLayout(new GridLayout(2, false));
            field = new ContextInfo("Path:", false, panel);
            Text text = field.getControl();
            text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

            table = new Table(panel, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
            GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            // Leaves room for about 16 rows at first.
            tableData.heightHint = table.getItemHeight() * 16;
            table.setLayoutData(tableData);
            // Rows are at least the font height plus 4 pixels tall, the room that paintRow's
            // 2-pixel inset needs.
            table.addListener(SWT.MeasureItem, event -> event.height = Math.max(event.height,
                event.gc.getFontMetrics().getHeight() + 4));
            // Clearing FOREGROUND lets the table draw background and selection but leaves the text
            // to paintRow.
            table.addListener(SWT.EraseItem, event -> event.detail &= ~SWT.FOREGROUND);
            table.addListener(SWT.PaintItem, this::paintRow);
            table.addListener(SWT.DefaultSelection, event -> choose());
            // A click on a title row moves the selection down to the next item row.
            table.addListener(SWT.Selection, event -> skipTitleRow(1));

            // The length check covers the -1 start index of an empty section array; the start
            // section's last text is put in the field and selected, so typing replaces it.
            String last = sections.length > 0 ? sections[startSection].getLastText() : null;
            if (last != null) {
                text.setText(last);
                text.selectAll();
            }
            // The listeners are added after setText, so filling the field starts no search; search
            // then runs once here.
            text.addListener(SWT.Modify, event -> search());
            text.addListener(SWT.KeyDown, this::handleKey);
            text.addListener(SWT.DefaultSelection, event -> choose());
            search();
            text.setFocus();
        }

        /**
         * Rebuilds the rows on each change: each section fills an ItemSink in which a later add
         * replaces earlier items and clear empties them, so only the section's last call counts.
         */
        private void search() {
            String text = field.getControl().getText();
            rows.clear();
            int selected = -1;
            for (ListPopup section : sections) {
                List<Object> found = new ArrayList<>();
                Object[] chosen = new Object[1];
                section.populate(text, new ItemSink() {
                    @Override
                    public void add(@NotNull List items, @Nullable Object selectedItem) {
                        found.clear();
                        found.addAll(items);
                        chosen[0] = selectedItem;
                    }

                    @Override
                    public void clear() {
                        found.clear();
                        chosen[0] = null;
                    }
                });
                // A section with no items gets neither a title row nor item rows.
                if (found.isEmpty()) {
                    continue;
                }
                rows.add(new Row(section, null));
                if (section == sections[startSection]) {
                    // the section of the typed text goes first: Enter on a typed path opens that path
                    selected = -1;
                }
                // The first item equal to the section's chosen item, or its first item if it chose
                // none, takes the selection, and later sections keep it, except the start section,
                // which resets it. Sections A (chose none) then start section B (chose b2): A's
                // first item is picked at row 1, then B resets and b2 is picked.
                for (Object item : found) {
                    if (selected < 0 && (chosen[0] == null || item == chosen[0])) {
                        selected = rows.size();
                    }
                    rows.add(new Row(section, item));
                }
            }

            // Redraw is off while the items are recreated: one empty TableItem per row, since
            // paintRow draws from rows.
            table.setRedraw(false);
            table.removeAll();
            for (int i = 0; i < rows.size(); i++) {
                new TableItem(table, SWT.NONE);
            }
            // With no selectable row the table keeps no selection, and choose does nothing.
            if (selected >= 0) {
                table.setSelection(selected);
            }
            table.setRedraw(true);
        }

        private void paintRow(@NotNull Event event) {
            // An item with no matching Row is left unpainted.
            int index = table.indexOf((TableItem) event.item);
            if (index < 0 || index >= rows.size()) {
                return;
            }
            Row row = rows.get(index);
            boolean selected = (event.detail & SWT.SELECTED) != 0;
            Color foreground = event.display.getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT
                : SWT.COLOR_LIST_FOREGROUND);
            Color background = event.display.getSystemColor(selected ? SWT.COLOR_LIST_SELECTION
                : SWT.COLOR_LIST_BACKGROUND);
            event.gc.setForeground(foreground);
            // Title rows are drawn grey from the section title; item rows are indented 12 pixels
            // and drawn by their section.
            if (row.item == null) {
                event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND));
                event.gc.drawString(row.section.getTitle(), event.x + 2, event.y + 2, true);
                return;
            }
            row.section.paint(row.item, index, event.x + 12, event.y + 2, event.width - 12, event.height, selected,
                foreground, background, event);
        }

        @Nullable
        private Row getSelectedRow() {
            int index = table.getSelectionIndex();
            return index >= 0 && index < rows.size() ? rows.get(index) : null;
        }

        /**
         * Move the selection off a title row, in the direction (1 down, -1 up).
         */
        private void skipTitleRow(int direction) {
            int index = table.getSelectionIndex();
            // Walks past title rows in the direction; if it runs off the table, the selection
            // stays where it was.
            while (index >= 0 && index < rows.size() && rows.get(index).item == null) {
                index += direction;
            }
            if (index >= 0 && index < rows.size()) {
                table.setSelection(index);
            }
        }

        private void handleKey(@NotNull Event event) {
            int index = table.getSelectionIndex();
            // Up and down in the text field move the table selection past title rows and are
            // consumed, so the caret does not move; at either end the selection stays.
            if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP) {
                int direction = event.keyCode == SWT.ARROW_DOWN ? 1 : -1;
                int next = index + direction;
                while (next >= 0 && next < rows.size() && rows.get(next).item == null) {
                    next += direction;
                }
                if (next >= 0 && next < rows.size()) {
                    table.setSelection(next);
                }
                event.doit = false;
                return;
            }

            Row row = getSelectedRow();
            for (ListPopup section : sections) {
                // Every section sees the key, with the selected item only if the row is its own;
                // the first section that consumes the key stops the loop, and the rows are
                // searched again.
                Object item = row != null && row.section == section ? row.item : null;
                section.handleEvent(event, item);
                if (!event.doit) {
                    search();
                    return;
                }
            }
        }

        private void choose() {
            Row row = getSelectedRow();
            // No selection or a title row chooses nothing, and a section that gives no action
            // leaves the dialog open.
            if (row == null || row.item == null) {
                return;
            }
            String text = field.getControl().getText();
            Runnable action = row.section.createAction(row.item, field);
            if (action == null) {
                return;
            }
            // The typed text is remembered only when there is an action; the dialog closes before
            // the action runs.
            row.section.rememberText(text);
            close(0);
            action.run();
        }
    }
}

/*
 * Exercises the program's SWT widgets and helpers on a real display. Each test builds its widgets
 * in a fresh 600 by 400 shell, drives them by firing synthetic events with notifyListeners, and
 * checks clipboard text, menu item texts, table rows, bounds or skin classes. One Display serves
 * the whole class, while the shell is opened before each test and disposed after it, taking the
 * test's widgets with it. Effects that arrive later, such as a popup menu or a file written by
 * another process, are awaited with waitFor, which pumps the display's event loop.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.miratra.app.gui.theme.ThemeSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WidgetsTest {

    /**
     * Shared by every test; Display.getDefault creates it on the calling thread, which SWT then
     * requires for all later widget calls.
     */
    private static Display display;
    private Shell shell;

    /**
     * JUnit injects a new empty directory for each test; the link test keeps its browser script
     * and the script's output there.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void createDisplay() {
        display = Display.getDefault();
    }


    @BeforeEach
    void openShell() {
        shell = new Shell(display);
        shell.setBounds(100, 100, 600, 400);
        shell.open();
    }

    @AfterEach
    void closeShell() {
        shell.dispose();
        // Clears the property that the link test sets, so no later test runs its script as the
        // browser.
        System.clearProperty("browser.command");
    }

    /**
     * Pumps events until the condition holds or about 10 seconds pass; on timeout it simply
     * returns, so callers must assert the outcome themselves.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // With no event pending, the empty 20 ms timer wakes sleep, so the condition is still
            // polled when the awaited change produces no SWT event.
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    /**
     * Returns the clipboard's plain text, or null when it holds none; the Clipboard holds native
     * resources, hence the dispose in finally.
     */
    private static String clipboardText() {
        Clipboard clipboard = new Clipboard(display);
        try {
            return (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
    }

    /**
     * Strips the '&' mnemonic markers so "&Copy" compares as "Copy"; a separator gives an empty
     * string.
     */
    private static List<String> texts(Menu menu) {
        List<String> texts = new ArrayList<>();
        for (MenuItem item : menu.getItems()) {
            texts.add(item.getText().replace("&", ""));
        }
        return texts;
    }

    /**
     * Gives the first item whose text, without mnemonics, equals text, or null when none does.
     */
    private static MenuItem item(Menu menu, String text) {
        for (MenuItem item : menu.getItems()) {
            if (item.getText().replace("&", "").equals(text)) {
                return item;
            }
        }
        return null;
    }

    @Test
    void linkMenuCopiesTheUrlAndOpensItWithTheBrowserCommand() throws Exception {
        Path record = dir.resolve("opened.txt");
        // The script writes its first argument to record, showing which URL the browser command
        // received; it needs /bin/sh.
        Path script = Files.writeString(dir.resolve("browser.sh"), "#!/bin/sh\necho \"$1\" > '" + record + "'\n");
        script.toFile().setExecutable(true);
        System.setProperty("browser.command", script.toString());

        Menu menu = new Menu(shell, SWT.POP_UP);
        MenuBuilder2 builder = new MenuBuilder2(false, menu);
        new LinkActions().addMenuItems("https://example.org/a?b=1", null, builder, shell);
        builder.getMenu();
        assertEquals(List.of("Open in Browser", "Copy URL"), texts(menu));

        // A bare Selection event runs the item's listeners directly, without the menu ever being
        // shown.
        item(menu, "Copy URL").notifyListeners(SWT.Selection, new Event());
        assertEquals("https://example.org/a?b=1", clipboardText());

        item(menu, "Open in Browser").notifyListeners(SWT.Selection, new Event());
        // The script runs in its own process, so the file is polled for; echo adds the trailing
        // newline checked below.
        waitFor(() -> Files.exists(record) && record.toFile().length() > 0);
        assertEquals("https://example.org/a?b=1\n", Files.readString(record));
    }

    @Test
    void selectableTextCopiesTheClickedLinkAndOffersCopy() {
        SelectableText selectable = new SelectableText(shell);
        StyledText text = (StyledText) selectable.getControl();
        text.setBounds(0, 0, 500, 40);
        selectable.setSegments("Saved to ", "/tmp/out.txt", " just now");
        // "Saved to " has 9 characters, so the path spans offsets 9 to 20 and offset 12 lies
        // inside it; 2 pixels down moves the point off the line's top edge.
        Point inLink = text.getLocationAtOffset(12);
        inLink.y += 2;

        Event click = new Event();
        click.button = 1;
        click.x = inLink.x;
        click.y = inLink.y;
        // A left-button release on the link is expected to copy only the path, not the whole text.
        text.notifyListeners(SWT.MouseUp, click);
        assertEquals("/tmp/out.txt", clipboardText());

        // Overwrites the clipboard first, so the check after Copy proves the menu item wrote the
        // path rather than the earlier click.
        CompositeMetrics.copyToClipboard("-", display);
        // MenuDetect carries display coordinates, so the point inside the link is converted from
        // the StyledText's own.
        Point onDisplay = text.toDisplay(inLink);
        Menu menu = shownMenu(() -> {
            Event detect = new Event();
            detect.x = onDisplay.x;
            detect.y = onDisplay.y;
            text.notifyListeners(SWT.MenuDetect, detect);
        });
        assertEquals(List.of("Copy"), texts(menu));
        menu.getItem(0).notifyListeners(SWT.Selection, new Event());
        assertEquals("/tmp/out.txt", clipboardText());
        // Hides the popup so it does not stay open into the next test.
        menu.setVisible(false);
    }

    /** Runs the trigger and returns the popup menu that it shows. */
    private static Menu shownMenu(Runnable trigger) {
        Menu[] shown = new Menu[1];
        // A display filter sees Show events of every widget; this one keeps the last Menu shown
        // and ignores other widgets.
        org.eclipse.swt.widgets.Listener onShow = e -> shown[0] = e.widget instanceof Menu ? (Menu) e.widget : shown[0];
        // Installed before the trigger runs, so a menu shown at once is caught too; removed in
        // finally so it outlives no call.
        display.addFilter(SWT.Show, onShow);
        try {
            trigger.run();
            waitFor(() -> shown[0] != null);
        } finally {
            display.removeFilter(SWT.Show, onShow);
        }
        assertNotNull(shown[0], "a menu was shown");
        return shown[0];
    }

    @Test
    void popupButtonIsEnabledByItsMenuAndShowsIt() {
        PopupButton popup = new PopupButton("More");
        Button button = popup.createButton(shell);
        button.setBounds(10, 10, 80, 30);
        assertFalse(button.getEnabled(), "no menu yet");

        // A one-element array lets the anonymous Action count its runs.
        int[] ran = {0};
        // The filler mixes an item, a separator request, a submenu with no items and an item
        // without default; the expectations below are that the empty submenu is dropped and a
        // separator lands between the two items.
        popup.setMenuFiller(menu -> {
            menu.addItem(new Action("First") {
                @Override
                protected void execute() {
                    ran[0]++;
                }
            });
            menu.markSeparatorNeeded();
            menu.addSubmenu("Empty");
            menu.addItemWithoutDefault(new Action("Second") {
                @Override
                protected void execute() {
                }
            });
        });
        assertTrue(button.getEnabled());

        Menu menu = shownMenu(() -> button.notifyListeners(SWT.Selection, new Event()));
        assertEquals(List.of("First", "", "Second"), texts(menu), "the empty submenu is dropped");
        assertEquals(SWT.SEPARATOR, menu.getItem(1).getStyle() & SWT.SEPARATOR);
        menu.getItem(0).notifyListeners(SWT.Selection, new Event());
        assertEquals(1, ran[0]);
        menu.setVisible(false);

        // Expected to disable the button even though a menu filler is set.
        popup.setButtonEnabled(false);
        assertFalse(button.getEnabled());
    }

    @Test
    void sashPanelSharesTheSpaceAndMovesTheBorder() {
        SashPanel panel = new SashPanel(shell, SWT.HORIZONTAL);
        Composite left = new Composite(panel, SWT.NONE);
        Composite right = new Composite(panel, SWT.NONE);
        panel.setControlSize(left, 100);
        panel.setControlSize(right, 300);
        int sash = SashPanel.getSashSize(panel);
        // The sash width is added, so the two controls get exactly 100 and 300 pixels, with the
        // sash between x 100 and 100 + sash.
        panel.setBounds(0, 0, 400 + sash, 50);
        panel.layout(true);
        assertEquals(new Rectangle(0, 0, 100, 50), left.getBounds());
        assertEquals(new Rectangle(100 + sash, 0, 300, 50), right.getBounds());

        Sash divider = null;
        // Keeps the last Sash among the children; with two controls one divider is expected.
        for (Control child : panel.getChildren()) {
            divider = child instanceof Sash ? (Sash) child : divider;
        }
        Event move = new Event();
        // Moving the border to x 250 gives left 250 and right 400 - 250 = 150, so the two widths
        // still sum to 400.
        move.x = 250;
        divider.notifyListeners(SWT.Selection, move);
        assertEquals(250, left.getBounds().width);
        assertEquals(150, right.getBounds().width);

        move = new Event();
        // x 5000 lies beyond the panel; the listener is expected to write the clamped position,
        // 400, back into the event, leaving right 0 pixels wide.
        move.x = 5000;
        divider.notifyListeners(SWT.Selection, move);
        assertEquals(400, move.x, "kept within the two controls");
        assertEquals(400, left.getBounds().width);
        assertEquals(0, right.getBounds().width);
    }

    /**
     * Sets both keyCode and character, as a real key press does, since listeners may read either.
     */
    private static void type(Control control, int keyCode, char character) {
        Event key = new Event();
        key.keyCode = keyCode;
        key.character = character;
        control.notifyListeners(SWT.KeyDown, key);
    }

    /**
     * Returns each row's first-column text, in table order.
     */
    private static List<String> rows(Table table) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getItemCount(); i++) {
            rows.add(table.getItem(i).getText());
        }
        return rows;
    }

    @Test
    void speedSearchFiltersTheList() {
        ResultsTable results = new ResultsTable(false, shell);
        new TableColumn(results).setEnabled(true);
        Table table = results.getTable();
        table.setBounds(0, 50, 300, 200);
        type(table, 'a', 'a');
        // A popup would appear as a child shell of shell, so a count of zero means none opened.
        assertEquals(0, shell.getShells().length, "an empty list swallows the key, no popup");

        results.setItems(List.of("alpha", "beta", "Alphabet", "gamma"));
        type(table, 'l', 'l');
        assertEquals(1, shell.getShells().length, "the Filter popup");
        // The upper-case 'P' still matches the 'p' in "alpha" and "Alphabet", so matching is
        // expected to ignore case; "beta" and "gamma" have no 'p' and are hidden.
        type(table, 'P', 'P');
        assertEquals(List.of("alpha", "Alphabet"), rows(table));
        assertEquals(0, table.getSelectionIndex(), "the first match is selected");
        // The skin class is expected to signal the filter: "filter.searchHidden" while rows match,
        // "filter.warning" when none do, null once it is closed.
        assertEquals("filter.searchHidden", ThemeSupport.getSkinClass(table));

        type(table, 'x', 'x');
        assertEquals(List.of(), rows(table));
        assertEquals("filter.warning", ThemeSupport.getSkinClass(table));
        // Backspace removes only the 'x', so the two earlier matches return.
        type(table, SWT.BS, '\b');
        assertEquals(List.of("alpha", "Alphabet"), rows(table));

        // Escape is expected to close the popup and restore all four rows in their first order.
        type(table, SWT.ESC, (char) 27);
        assertEquals(0, shell.getShells().length);
        assertEquals(List.of("alpha", "beta", "Alphabet", "gamma"), rows(table));
        assertNull(ThemeSupport.getSkinClass(table));
    }

    @Test
    void focusManagerSelectsTheComponentWithTheFocus() {
        Text a = new Text(shell, SWT.BORDER);
        Text b = new Text(shell, SWT.BORDER);
        Label bLabel = new Label(shell, SWT.NONE);
        boolean[] selected = new boolean[2];
        FocusManager manager = new FocusManager();
        // The second set also counts for focus: bLabel getting focus is expected to select
        // "right".
        manager.register(s -> selected[0] = s, "left", Set.of(a), Set.of());
        manager.register(s -> selected[1] = s, "right", Set.of(b), Set.of(bLabel));

        // FocusIn is fired directly, so the real keyboard focus never moves.
        a.notifyListeners(SWT.FocusIn, new Event());
        assertEquals("left", manager.getFocusedComponentName());
        assertTrue(selected[0] && !selected[1]);

        bLabel.notifyListeners(SWT.FocusIn, new Event());
        assertEquals("right", manager.getFocusedComponentName());
        assertTrue(!selected[0] && selected[1]);

        // With both of "right"'s controls disabled, no component is expected to count as focused,
        // though no focus event was sent.
        b.setEnabled(false);
        bLabel.setEnabled(false);
        assertNull(manager.getFocusedComponentName(), "no enabled control left");
    }

    @Test
    void layoutBuilderPlacesWidgetsInTheirCells() {
        Composite panel = new Composite(shell, SWT.NONE);
        LayoutBuilder g = LayoutBuilder.forComposite(panel);
        // Three columns are added, so index 3 below is expected to be rejected as a fourth column.
        int fixed = g.addColumn(50);
        int fill = g.addFillColumn();
        int content = g.addColumn2();
        int top = g.addRow(20);
        int rest = g.addFillRow();
        // sized fixes each label's preferred size, so the sums below do not depend on fonts.
        Control a = sized(new Label(panel, SWT.NONE), 30, 10);
        Control b = sized(new Label(panel, SWT.NONE), 40, 15);
        Control c = sized(new Label(panel, SWT.NONE), 60, 10);
        Control d = sized(new Label(panel, SWT.NONE), 70, 12);
        g.addControl(a, top, fixed);
        g.addControlWithFlags(b, rest, fill, false, false, false, false);
        g.addControl(c, top, content);
        g.addControlSpan(d, rest, content, 1, 1);
        Label outside = new Label(panel, SWT.NONE);
        assertThrows(IllegalValueException.class, () -> g.addControl(outside, top, 3), "no fourth column");
        // Disposed so the unplaced label plays no part in the sizes and bounds checked below.
        outside.dispose();

        // Width: fixed 50, fill column its widest control b at 40, content column the wider of c
        // and d at 70, total 160; height: fixed 20 plus the fill row's tallest, b at 15, total 35.
        assertEquals(new Point(50 + 40 + 70, 20 + 15), panel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        panel.setBounds(0, 0, 300, 100);
        // At 300 by 100 the fill column gets 300 - 50 - 70 = 180, so the content column starts at
        // 230, and the fill row gets 100 - 20 = 80; c and d fill their cells.
        panel.layout(true);
        assertEquals(new Rectangle(0, 0, 50, 20), a.getBounds());
        // With every fill flag false, b keeps 40 by 15 at the cell's left edge and is centred
        // vertically: 20 + (80 - 15) / 2 = 52.
        assertEquals(new Rectangle(50, 20 + (80 - 15) / 2, 40, 15), b.getBounds(), "kept size, centred");
        assertEquals(new Rectangle(230, 0, 70, 20), c.getBounds());
        assertEquals(new Rectangle(230, 20, 70, 80), d.getBounds());
    }

    private static Control sized(Control control, int width, int height) {
        Layouts.setSizeOverride(control, new Point(width, height));
        return control;
    }
}

/*
 * Opens the message, confirmation and don't-show-again dialogs on a fresh 800x600 parent shell and
 * checks the choice each returns, keypad Enter handling, and how DialogButtonBuilder places its
 * buttons. A dialog blocks in its own event loop, so each test first schedules its response with
 * whenOpen or press and only then opens the dialog. whenOpen polls every 20 ms for the parent's
 * first visible child shell and runs the step on it; a 10 s timer closes any child shells still
 * open so that a test cannot hang. System properties set by a test are cleared after it.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DialogsTest {

    private static Display display;
    private Shell parent;
    private PanelContext context;

    @BeforeAll
    static void createDisplay() {
        display = Display.getDefault();
    }


    @BeforeEach
    void openParent() {
        parent = new Shell(display);
        parent.setBounds(0, 0, 800, 600);
        context = new PanelContext(parent);
    }

    @AfterEach
    void closeParent() {
        parent.dispose();
        // Clearing the properties lets the next test see the default layout and keypad behaviour.
        System.clearProperty("dialog.buttonsRightAligned");
        System.clearProperty("controls.keypadCrShouldTriggerDefaultButton");
    }

    /**
     * Collects buttons depth-first in child order, descending into every nested Composite.
     */
    private static List<Button> buttons(Composite composite, List<Button> found) {
        for (Control child : composite.getChildren()) {
            if (child instanceof Button) {
                found.add((Button) child);
            } else if (child instanceof Composite) {
                buttons((Composite) child, found);
            }
        }
        return found;
    }

    /**
     * Returns null when no button matches, so a missing button fails the step with a
     * NullPointerException.
     */
    private static Button button(Composite composite, String label) {
        for (Button button : buttons(composite, new ArrayList<>())) {
            if (button.getText().replace("&", "").equals(label)) {
                return button;
            }
        }
        return null;
    }

    /** Once the parent's dialog is open, runs the step on it; closes it after 10 s so that no test hangs. */
    private void whenOpen(java.util.function.Consumer<Shell> step) {
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            // Only the first child shell is considered; polling continues while it is absent or
            // not yet visible.
            Shell[] dialogs = parent.isDisposed() ? new Shell[0] : parent.getShells();
            if (dialogs.length == 0 || !dialogs[0].isVisible()) {
                display.timerExec(20, poll[0]);
                return;
            }
            step.accept(dialogs[0]);
        };
        display.timerExec(20, poll[0]);
        // If a step never ran or left the dialog open, closing it lets the blocked call return.
        display.timerExec(10_000, () -> {
            for (Shell shell : parent.isDisposed() ? new Shell[0] : parent.getShells()) {
                shell.close();
            }
        });
    }

    private void press(String label) {
        whenOpen(dialog -> button(dialog, label).notifyListeners(SWT.Selection, new Event()));
    }

    @Test
    void messageAndConfirmDialogsReturnTheChoice() {
        // Closing the info dialog returns control and leaves no child shells on the parent.
        press("Close");
        MessageDialogs.showInfo(null, "Info", "Copied.", "3 files", false, context);
        assertEquals(0, parent.getShells().length);

        press("Delete");
        assertTrue(MessageDialogs.ask(null, "Delete", "Delete 3 files?", null, "Delete", true, context));
        press("Cancel");
        assertFalse(MessageDialogs.ask(null, "Delete", "Delete 3 files?", null, "Delete", true, context));
        // Closing the window instead of pressing a button counts as cancel, so ask returns false.
        whenOpen(Shell::close);
        assertFalse(MessageDialogs.ask(null, "Delete", "Delete 3 files?", null, "Delete", true, context),
                "the close box cancels");
    }

    @Test
    void dontShowAgainIsStoredOnAffirmation() {
        Map<String, Boolean> values = new HashMap<>();
        // An in-memory store: getBoolean returns the default for any key that was never set.
        PreferenceStore store = new PreferenceStore() {
            @Override
            public boolean getBoolean(String key, boolean def) {
                return values.getOrDefault(key, def);
            }

            @Override
            public void setBoolean(String key, boolean value) {
                values.put(key, value);
            }
        };
        int[] accepted = {0};
        Runnable show = () -> DontShowAgainDialog.showUnlessSuppressed(null, "Move?", null, null, "Move", store,
                "confirm.move", null, context, () -> accepted[0]++);

        // Cancel neither runs the callback nor stores the key.
        press("Cancel");
        show.run();
        assertEquals(0, accepted[0]);
        assertNull(values.get("confirm.move"));

        whenOpen(dialog -> {
            // Accepting with the box checked runs the callback once and stores false under the
            // key.
            button(dialog, "Don't show again").setSelection(true);
            button(dialog, "Move").notifyListeners(SWT.Selection, new Event());
        });
        show.run();
        assertEquals(1, accepted[0]);
        assertEquals(false, values.get("confirm.move"));

        // No step is scheduled, so this call must return without opening a dialog.
        show.run();
        assertEquals(2, accepted[0], "suppressed: accepted without a dialog");
    }

    @Test
    void keypadEnterPressesTheDefaultButtonWhenTheOptionSaysSo() {
        System.setProperty("controls.keypadCrShouldTriggerDefaultButton", "true");
        whenOpen(dialog -> {
            // display.post sends real OS key events, so the dialog must be active and its default
            // button focused before the keys are posted.
            dialog.forceActive();
            dialog.getDefaultButton().setFocus();
            for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
                Event key = new Event();
                key.type = type;
                key.keyCode = SWT.KEYPAD_CR;
                display.post(key);
            }
        });
        assertTrue(MessageDialogs.ask(null, "Delete", "Delete 3 files?", null, "Delete", true, context));
    }

    /** Builds OK, Cancel and a check box with the given layout and returns their bounds, in that order. */
    private Rectangle[] layOut(boolean rightAligned, boolean alternate) throws Exception {
        // Clears the static dismissalAligned field through reflection so that the builder starts
        // from the property just set rather than from an earlier value.
        System.setProperty("dialog.buttonsRightAligned", String.valueOf(rightAligned));
        Field cache = DialogButtonBuilder.class.getDeclaredField("dismissalAligned");
        cache.setAccessible(true);
        cache.set(null, null);

        DialogButtonBuilder builder = new DialogButtonBuilder(parent);
        Action none = new Action() {
            @Override
            protected void execute() {
            }
        };
        none.setName("OK");
        Button ok = builder.addAction(none, ButtonType.AFFIRMATION);
        Button cancel = builder.addAction(new DialogActionStub("Cancel"), ButtonType.CANCEL);
        Button check = builder.addLabelButton("Remember");
        // The panel is given a fixed 700x40 area and laid out, so positions can be compared.
        // Bounds are read before the panel is disposed.
        Control panel = alternate ? builder.buildAlternate() : builder.build();
        panel.setBounds(0, 0, 700, 40);
        ((Composite) panel).layout(true);
        Rectangle[] bounds = {ok.getBounds(), cancel.getBounds(), check.getBounds()};
        panel.dispose();
        return bounds;
    }

    private static final class DialogActionStub extends Action {
        DialogActionStub(String name) {
            super(name);
        }

        @Override
        protected void execute() {
        }
    }

    /**
     * Horizontal space between two controls; left at x 10 with width 80 and right at x 100 give
     * 10.
     */
    private static int gap(Rectangle left, Rectangle right) {
        return right.x - (left.x + left.width);
    }

    @Test
    void buttonLayoutsOrderTheGroupsByTheAlignmentOption() throws Exception {
        final int ok = 0, cancel = 1, check = 2;
        Rectangle[] b = layOut(true, false);
        // Right-aligned standard layout: the check box first, then Cancel and OK close together,
        // with the larger space between the check box and Cancel.
        assertTrue(b[check].x < b[cancel].x && b[cancel].x < b[ok].x, "standard, right-aligned: [x] .. Cancel OK");
        assertTrue(gap(b[cancel], b[ok]) < gap(b[check], b[cancel]));

        b = layOut(false, false);
        assertTrue(b[check].x < b[ok].x && b[ok].x < b[cancel].x, "standard: [x] .. OK Cancel");
        assertTrue(gap(b[ok], b[cancel]) < gap(b[check], b[ok]));

        b = layOut(true, true);
        // Alternate right-aligned layout: the check box and Cancel stay close together and OK
        // stands apart.
        assertTrue(b[check].x < b[cancel].x && b[cancel].x < b[ok].x, "alternate, right-aligned: [x] Cancel .. OK");
        assertTrue(gap(b[check], b[cancel]) < gap(b[cancel], b[ok]));

        b = layOut(false, true);
        assertTrue(b[ok].x < b[cancel].x && b[cancel].x < b[check].x, "alternate: OK .. Cancel [x]");
        assertTrue(gap(b[cancel], b[check]) < gap(b[ok], b[cancel]));
    }
}

package nortania;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the buttons, field labels or menu items of one dialog or menu and, when finished, gives each one without
 * a mnemonic a free one: the first letter or digit of its text (a word start if possible) that no other widget uses.
 * The mnemonic of a label moves the focus to the field after it.
 */
public final class SearchInput {
    private final List<Widget> widgets = new ArrayList<>();

    @NotNull
    public static SearchInput create() {
        return new SearchInput();
    }

    /**
     * Adds a button, label or menu item.
     */
    public void add(@NotNull Widget widget) {
        widgets.add(widget);
    }

    /**
     * Assigns the mnemonics.
     */
    public void finish() {
        final Set<Character> used = new HashSet<>();
        for (Widget widget : widgets) {
            final String text = getLabel(widget);
            final int index = text != null ? mnemonicIndex(text) : -1;
            if (index >= 0) {
                used.add(Character.toLowerCase(text.charAt(index)));
            }
        }

        for (Widget widget : widgets) {
            final String text = getLabel(widget);
            if (text == null || text.isEmpty() || mnemonicIndex(text) >= 0) {
                continue;
            }

            final int index = findFree(text, used);
            if (index >= 0) {
                used.add(Character.toLowerCase(text.charAt(index)));
                setLabel(widget, text.substring(0, index) + '&' + text.substring(index));
            }
        }
    }

    /**
     * The text of the widget without its accelerator, or null if it has none.
     */
    @Nullable
    private static String getLabel(@NotNull Widget widget) {
        if (widget.isDisposed()) {
            return null;
        }

        final String text;
        if (widget instanceof Button) {
            text = ((Button) widget).getText();
        } else if (widget instanceof Label) {
            text = ((Label) widget).getText();
        } else if (widget instanceof Item) {
            text = ((Item) widget).getText();
        } else {
            return null;
        }

        final int tab = text.indexOf('\t');
        return tab >= 0 ? text.substring(0, tab) : text;
    }

    private static void setLabel(@NotNull Widget widget, @NotNull String label) {
        if (widget instanceof Button) {
            ((Button) widget).setText(label);
        } else if (widget instanceof Label) {
            ((Label) widget).setText(label);
        } else {
            final Item item = (Item) widget;
            final String text = item.getText();
            final int tab = text.indexOf('\t');
            item.setText(tab >= 0 ? label + text.substring(tab) : label);
        }
    }

    /**
     * The index of the mnemonic character (after a single '&'), or -1.
     */
    private static int mnemonicIndex(@NotNull String text) {
        for (int i = 0; i < text.length() - 1; i++) {
            if (text.charAt(i) == '&') {
                if (text.charAt(i + 1) != '&') {
                    return i + 1;
                }
                i++;
            }
        }
        return -1;
    }

    private static int findFree(@NotNull String text, @NotNull Set<Character> used) {
        int fallback = -1;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '&') {
                i++;
                continue;
            }
            if (!Character.isLetterOrDigit(c) || used.contains(Character.toLowerCase(c))) {
                continue;
            }
            if (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1))) {
                return i;
            }
            if (fallback < 0) {
                fallback = i;
            }
        }
        return fallback;
    }
}

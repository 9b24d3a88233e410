package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * A key stroke: a key code together with the modifier keys (SWT.SHIFT,
 * SWT.MOD1, ...) held with it.
 */
public final class KeyFilter {

    /**
     * Return the key stroke of the key code with the modifiers.
     */
    @NotNull
    public static KeyFilter of(int modifiers, int keyCode) {
        return new KeyFilter(modifiers, keyCode);
    }

    private KeyFilter(int modifiers, int keyCode) {
        this.modifiers = modifiers;
        this.keyCode = keyCode;
    }

    /**
     * Return whether a key event (its state mask and key code) is this key stroke.
     */
    public boolean matches(int stateMask, int keyCode) {
        // SWT gives a letter key's code in lower case, whatever the modifiers
        return (stateMask & SWT.MODIFIER_MASK) == modifiers && Character.toLowerCase(keyCode) == Character.toLowerCase(this.keyCode);
    }

    /**
     * Return whether the key event is this key stroke.
     */
    public boolean matches(@NotNull Event event) {
        return matches(event.stateMask, event.keyCode);
    }

    /**
     * Return the key stroke as it is shown to the user, e.g. "Shift+X" or "Ctrl+F5".
     */
    @NotNull
    public String toText() {
        final StringBuilder text = new StringBuilder();
        if ((modifiers & SWT.CTRL) != 0) {
            text.append("Ctrl+");
        }
        if ((modifiers & SWT.COMMAND) != 0) {
            text.append("Cmd+");
        }
        if ((modifiers & SWT.ALT) != 0) {
            text.append("Alt+");
        }
        if ((modifiers & SWT.SHIFT) != 0) {
            text.append("Shift+");
        }
        if (keyCode >= SWT.F1 && keyCode <= SWT.F20) {
            text.append('F').append(keyCode - SWT.F1 + 1);
        } else if ((keyCode & SWT.KEYCODE_BIT) == 0 && keyCode > ' ') {
            text.append(Character.toUpperCase((char) keyCode));
        } else {
            text.append('#').append(keyCode);
        }
        return text.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KeyFilter))
            return false;
        KeyFilter other = (KeyFilter) obj;
        return modifiers == other.modifiers && keyCode == other.keyCode;
    }

    @Override
    public int hashCode() {
        return 31 * modifiers + keyCode;
    }

    @Override
    public String toString() {
        return "KeyFilter(" + modifiers + ", " + keyCode + ")";
    }

    private final int modifiers;

    private final int keyCode;
}

package nortania;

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

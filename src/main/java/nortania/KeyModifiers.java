package nortania;

import org.eclipse.swt.SWT;

/**
 * Modifier masks for key bindings.
 */
public final class KeyModifiers {

    /**
     * The platform's command modifier: Command on macOS, Ctrl elsewhere.
     */
    public static final int PRIMARY = SWT.MOD1;

    private KeyModifiers() {
    }
}

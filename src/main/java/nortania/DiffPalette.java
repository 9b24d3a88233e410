/*
 * Supplies the colours of the compare view. Nine ColorUtil values, three strengths for each kind
 * of change, come either from the given scheme or from built-in values. Each change getter turns
 * one of them into an SWT Color on every call. The other getters return the display's system
 * colours. The selection, changed, added, conflict, removed and border getters share these nine
 * values, so replacing one value recolours several getters.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colours of the file compare, from the user's compare colour scheme: for each kind of change a strong colour
 * (text and borders), a light one (the current change) and a pale one (the lines of the other changes); the rest
 * from the system colours.
 */
final class DiffPalette implements ColorPalette {
    @NotNull
    private final Display display;
    private final ColorUtil modified;
    private final ColorUtil modifiedLight;
    private final ColorUtil modifiedPale;
    private final ColorUtil added;
    private final ColorUtil addedLight;
    private final ColorUtil addedPale;
    private final ColorUtil removed;
    private final ColorUtil removedLight;
    private final ColorUtil removedPale;

    /**
     * @param scheme the user's compare colours, or null for the built-in ones (those of the light theme)
     */
    DiffPalette(@NotNull Display display, @Nullable DiffColorScheme scheme) {
        this.display = display;
        // The scheme's three strengths per kind are copied as they are: its plain background as
        // strong, its light background as light, and its Cs background as pale.
        if (scheme != null) {
            modified = scheme.getModifiedBackground();
            modifiedLight = scheme.getModifiedLightBackground();
            modifiedPale = scheme.getModifiedCsBackground();
            added = scheme.getAddedBackground();
            addedLight = scheme.getAddedLightBackground();
            addedPale = scheme.getAddedCsBackground();
            removed = scheme.getRemovedBackground();
            removedLight = scheme.getRemovedLightBackground();
            removedPale = scheme.getRemovedCsBackground();
        }
        else {
            // In the built-in set, each light shade is its strong colour blended with white at
            // 0.5, while the pale shades are fixed values.
            final ColorUtil white = new ColorUtil(255, 255, 255);
            modified = new ColorUtil(136, 45, 45);
            modifiedLight = ColorUtil.blend(modified, white, 0.5);
            modifiedPale = new ColorUtil(255, 200, 200);
            added = new ColorUtil(31, 118, 53);
            addedLight = ColorUtil.blend(added, white, 0.5);
            addedPale = new ColorUtil(190, 240, 190);
            removed = new ColorUtil(35, 85, 135);
            removedLight = ColorUtil.blend(removed, white, 0.5);
            removedPale = new ColorUtil(200, 227, 255);
        }
    }

    @NotNull
    @Override
    public Color getParentBackground(@NotNull Composite composite) {
        // The normal shadow is also what getAltNeutralColor returns, so the area around the panes
        // matches that neutral colour.
        return display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
    }

    @NotNull
    @Override
    public Color getSelectionBackground(boolean active) {
        // The selection uses the modified colours: light while active, pale otherwise.
        return (active ? modifiedLight : modifiedPale).toColor();
    }

    @NotNull
    @Override
    public Color getSelectionForeground() {
        return modified.toColor();
    }

    @NotNull
    @Override
    public Color getAddedBackground(boolean active) {
        return (active ? addedLight : addedPale).toColor();
    }

    @NotNull
    @Override
    public Color getAddedForeground() {
        return added.toColor();
    }

    @NotNull
    @Override
    public Color getRemovedBackground(boolean active) {
        return (active ? removedLight : removedPale).toColor();
    }

    @NotNull
    @Override
    public Color getRemovedForeground() {
        return removed.toColor();
    }

    @NotNull
    @Override
    public Color getChangedBackground(boolean active) {
        // Changed blocks use one step stronger than the selection, strong when active and light
        // otherwise, so a current change still stands out from the selection.
        return (active ? modified : modifiedLight).toColor();
    }

    /** The overview mark of a change with no left lines (lines only on the right: added). */
    @NotNull
    @Override
    public Color getConflictBackground(boolean active) {
        // Strong added colour for the active mark, light added colour for the others.
        return (active ? added : addedLight).toColor();
    }

    /** The overview mark of a change with no right lines (lines only on the left: removed), and borders. */
    @NotNull
    @Override
    public Color getBorderColor(boolean active) {
        // Strong removed colour when active, light removed colour otherwise.
        return (active ? removed : removedLight).toColor();
    }

    @NotNull
    @Override
    public Color getCaretLineBackground() {
        // Blends the list background and list selection colours with weight 0.12. The result is
        // computed anew on each call rather than kept.
        return ColorUtil.blend(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND),
                               display.getSystemColor(SWT.COLOR_LIST_SELECTION), 0.12).toColor();
    }

    @Override
    public boolean isCaretLineHighlighted() {
        // Returns true in every case, so the caret line is always painted with the background
        // above.
        return true;
    }

    @NotNull
    @Override
    public Color getMetaForeground() {
        // The same dark shadow as the line numbers, so meta text and the gutter numbers look
        // alike.
        return display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
    }

    @NotNull
    @Override
    public Color getMetaInfoBackground() {
        return display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
    }

    @NotNull
    @Override
    public Color getMetaNoteBackground() {
        return display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
    }

    @NotNull
    @Override
    public Color getGutterBackground() {
        return display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    }

    @NotNull
    @Override
    public Color getLineNumberForeground() {
        return display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
    }

    @NotNull
    @Override
    public Color getDefaultColor() {
        // The default colour is the default foreground, the system list foreground.
        return getDefaultForeground();
    }

    @NotNull
    @Override
    public Color getDefaultBackground() {
        // The list background, which is also one of the two inputs to the caret-line blend.
        return display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }

    @NotNull
    @Override
    public Color getDefaultForeground() {
        return display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    }

    @NotNull
    @Override
    public Color getNeutralColor() {
        // The light shadow, which is also the meta info background; the alternative neutral below
        // uses the darker normal shadow.
        return display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
    }

    @NotNull
    @Override
    public Color getAltNeutralColor() {
        return display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
    }
}

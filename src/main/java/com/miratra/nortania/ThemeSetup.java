/*
 * Sets up the application's colors on a display: the list popup gets the current theme, then a new
 * color registry is filled with results-table colors, shared defaults and named colors before
 * being handed to ThemeSupport.apply.
 */
package com.miratra.nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import com.miratra.app.gui.theme.ColorRegistry;

import nortania.ColorUtil;
import nortania.ListPopup;
import nortania.ResultsTable;
import com.miratra.app.gui.theme.ThemeSupport;

public class ThemeSetup {
    public static void applyTheme(@NotNull final Display display) {
        ListPopup.setTheme(ThemeSupport.theme);
        final ColorRegistry colorRegistry = new ColorRegistry(display);
        ResultsTable.registerColors(colorRegistry);
        nortania.ThemeSetup.registerDefaults(colorRegistry, display);
        colorRegistry.registerSystemColor("info", 16);
        colorRegistry.registerColor("highlight", ColorUtil.blend(ColorUtil.SELECTION, ColorUtil.BASE, 0.9));
        colorRegistry.registerDefaults();
        // border color is derived from the widget background and foreground system colors
        final ColorUtil colorBorder = ColorUtil.blend(display.getSystemColor(22), display.getSystemColor(21), 0.15);

        // One blended color is used for all three border names, so they always match.
        colorRegistry.registerColor("border", colorBorder);
        colorRegistry.registerColor("instructions.border", colorBorder);
        colorRegistry.registerColor("wizard.border", colorBorder);

        // Text colors follow the platform's list selection, background and foreground colors.
        colorRegistry.registerSystemColor("text.selection.background", SWT.COLOR_LIST_SELECTION);
        colorRegistry.registerSystemColor("text.selection.foreground", SWT.COLOR_LIST_SELECTION_TEXT);
        colorRegistry.registerSystemColor("text.background", SWT.COLOR_LIST_BACKGROUND);
        colorRegistry.registerSystemColor("text.foreground", SWT.COLOR_LIST_FOREGROUND);

        // Runs last, after every name has been registered.
        ThemeSupport.apply(colorRegistry, display);
    }
}

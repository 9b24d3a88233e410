/*
 * Checks that property-file themes colour real SWT widgets through one ThemeManager, how theme
 * values resolve (key references, blend, derive, per-OS and per-variant keys, inherit, default and
 * bad values), and that a ColorRegistry keeps the first colour of a key. One Display and one
 * manager serve all tests. ThemeSetup's theme is applied before the manager is made, and each test
 * sets the theme back to null in finally, so the next test finds ThemeSetup's colours.
 */
package com.miratra.app.gui.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import com.miratra.nortania.ThemeSetup;
import nortania.ColorUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QPropertyThemeTest {

    private static Display display;
    private static ThemeManager manager;

    @TempDir
    Path dir;

    @BeforeAll
    static void setUp() {
        display = Display.getDefault();
        // Must run before any theme is set: the dark-default test expects the keys a theme file
        // lacks, and every key once the theme is gone, to show ThemeSetup's colours.
        ThemeSetup.applyTheme(display);
        manager = new ThemeManager(display);
    }


    private static Properties load(String resource) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = QPropertyThemeTest.class.getClassLoader().getResourceAsStream(resource)) {
            // If the file is not on the test class path, this fails with the resource name as its
            // message, before load gets a null stream.
            assertNotNull(in, resource);
            properties.load(in);
        }
        return properties;
    }

    private static RGB rgb(int value) {
        // Splits a 0xRRGGBB int into its channels; for example, 0x2f65ca gives 47, 101, 202.
        return new RGB(value >> 16 & 0xff, value >> 8 & 0xff, value & 0xff);
    }

    private static RGB color(String name) {
        Color color = ThemeSupport.findColor(name, display);
        // Null when the display has no colour of that name, which the tests assert for unset or
        // removed keys.
        return color != null ? color.getRGB() : null;
    }

    private static void pump() {
        while (display.readAndDispatch()) {
            // the reskin runs in the event loop
        }
    }

    /** Sets the theme and checks the colours that the shell's widgets then have. */
    private static void check(Shell shell, QPropertyTheme theme, int window, int text, int content) {
        manager.setTheme(theme);
        pump();
        // The Text comes first and the Label second, in the order shellWithTextAndLabel creates
        // them; the Label must take the window colour, not the Text's content colour.
        Control[] children = shell.getChildren();
        assertEquals(rgb(window), shell.getBackground().getRGB());
        assertEquals(rgb(text), shell.getForeground().getRGB());
        assertEquals(rgb(content), children[0].getBackground().getRGB());
        assertEquals(rgb(window), children[1].getBackground().getRGB(), "label.background=inherit");
    }

    private static Shell shellWithTextAndLabel() {
        Shell shell = new Shell(display);
        new Text(shell, SWT.BORDER);
        new Label(shell, SWT.NONE);
        return shell;
    }

    @Test
    void shippedLightAndDarkThemesColourTheWidgets() throws Exception {
        Shell shell = shellWithTextAndLabel();
        try {
            check(shell, new QPropertyTheme(load("sync-light-theme.properties")), 0xf0f0f0, 0x1e1e1e, 0xffffff);
            check(shell, new QPropertyTheme(load("sync-dark-theme.properties")), 0x2b2b2b, 0xd0d0d0, 0x1e1e1e);
        } finally {
            manager.setTheme(null);
            shell.dispose();
        }
    }

    @Test
    void aThemedTableKeepsItsSelectedRowsVisible() throws Exception {
        Shell shell = new Shell(display);
        Table table = new Table(shell, SWT.MULTI | SWT.FULL_SELECTION);
        try {
            manager.setTheme(new QPropertyTheme(load("sync-light-theme.properties")));
            pump();
            // the theme's CSS replaces SWT's own for the table, which held the colours of the selected rows
            String css = (String) table.getData("org.eclipse.swt.internal.gtk.css");
            assertTrue(css.contains("treeview {\nbackground-color: #ffffff;"), css);
            assertTrue(css.contains("treeview:selected {\nbackground-color: #3b7dd8;\ncolor: #ffffff;"), css);
        } finally {
            manager.setTheme(null);
            shell.dispose();
        }
    }

    @Test
    void darkDefaultThemeSetsItsKeysAndLeavesTheRestToThemeSetup() throws Exception {
        // Read before the theme is set, so it holds ThemeSetup's colour for a key the dark-default
        // file does not define.
        RGB systemText = color("text.background");
        manager.setTheme(new QPropertyTheme(load("sync-dark-default-theme.properties")));
        try {
            assertEquals(rgb(0x2f65ca), color("selection.focused.background"));
            assertEquals(rgb(0x505050), color("border"));
            assertEquals(systemText, color("text.background"), "not in the file: ThemeSetup's colour");
            assertNotNull(color("info"));
        } finally {
            manager.setTheme(null);
        }
        // highlight is compared with a colour computed the way ThemeSetup's colour is, not with a
        // value captured earlier.
        assertEquals(rgb(ColorUtil.blend(ColorUtil.SELECTION, ColorUtil.BASE, 0.9).toRgb()), color("highlight"),
                "ThemeSetup's colour again once the theme is gone");
    }

    @Test
    void ownThemeFileIsReadAndSet() throws Exception {
        // With a second factor of 1.0, derive(base, 2.0, 1.0) scales each channel of base by 2.0:
        // 0x10, 0x20 and 0x30 become 0x20, 0x40 and 0x60, which is the 0x204060 checked below.
        Path file = Files.writeString(dir.resolve("own.theme"), String.join("\n",
                "base=#102030", "shell.background=base", "shell.foreground=#fafafa",
                "text.background=derive(base, 2.0, 1.0)", "label.background=inherit"));
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(file)) {
            properties.load(in);
        }
        Shell shell = shellWithTextAndLabel();
        try {
            check(shell, new QPropertyTheme(properties), 0x102030, 0xfafafa, 0x204060);
        } finally {
            manager.setTheme(null);
            shell.dispose();
        }
    }

    @Test
    void valueRules() {
        Properties p = new Properties();
        p.setProperty("a", "#ff0000");
        p.setProperty("b", "#0000ff");
        // ref leads to ref2 and ref2 leads to a, so a chain of two references ends at red.
        p.setProperty("ref", "ref2");
        p.setProperty("ref2", "a");
        // The factor is the share of the second colour. Red 255 × 0.75 = 191.25 gives 0xbf and
        // blue 255 × 0.25 = 63.75 gives 0x40, so channels round to the nearest integer.
        p.setProperty("mix", "blend(a, b, 0.25)");
        p.setProperty("dark", "derive(#808080, 0.5, 1.5)");
        // Blends a blend: halfway from 0xbf0040 to white is 223, 127.5 and 159.5, stored as 0xdf,
        // 0x80 and 0xa0, so halves round up.
        p.setProperty("nested", "blend(mix, #ffffff, 0.5)");
        p.setProperty("os", "#010101");
        // Of the three os keys only the _linux one is expected to win, so the assert on os holds
        // on Linux.
        p.setProperty("os_linux", "#020202");
        p.setProperty("os_win", "#030303");
        p.setProperty("up", "inherit");
        p.setProperty("sys", "default");
        // These four values are malformed or cannot be resolved, and each must give null rather
        // than an exception: a bad hex digit, blend with two arguments, derive of a key that does
        // not exist, and a word that is no key.
        p.setProperty("bad", "#zz0000");
        p.setProperty("badBlend", "blend(a, b)");
        p.setProperty("badDerive", "derive(missing, 1.0, 1.0)");
        p.setProperty("word", "nonsense");
        p.setProperty("skin", "#111111");
        // A variant key: getColorFor with the variant list takes it, any other variant falls back
        // to skin, and the variant inherit gives the parent colour.
        p.setProperty("skin#list", "#222222");
        QPropertyTheme theme = new QPropertyTheme(p);
        Color parent = new Color(9, 8, 7);

        assertEquals(rgb(0xff0000), theme.getColor("ref").getRGB(), "a key reference is followed");
        assertEquals(rgb(0xbf0040), theme.getColor("mix").getRGB());
        assertEquals(rgb(0x202020), theme.getColor("dark").getRGB(), "(128 * 0.5 - 127.5) * 1.5 + 127.5");
        assertEquals(rgb(0xdf80a0), theme.getColor("nested").getRGB());
        assertEquals(rgb(0x020202), theme.getColor("os").getRGB(), "the _linux key comes first");
        // The value inherit returns the parent Color passed in, while the value default returns
        // null.
        assertEquals(parent, theme.getColorFor("up", null, parent));
        assertEquals(parent, theme.getColorFor("skin", "inherit", parent));
        assertNull(theme.getColorFor("sys", null, parent));
        assertEquals(rgb(0x222222), theme.getColorFor("skin", "list", parent).getRGB());
        assertEquals(rgb(0x111111), theme.getColorFor("skin", "other", parent).getRGB());
        assertNull(theme.getColor("bad"));
        assertNull(theme.getColor("badBlend"));
        assertNull(theme.getColor("badDerive"));
        assertNull(theme.getColor("word"));
        assertNull(theme.getColor("absent"));
    }

    @Test
    void colorRegistryRefusesAKeyTwice() {
        ColorRegistry registry = new ColorRegistry(display);
        try {
            registry.registerColor("x", ColorUtil.gray(10));
            registry.registerColor("x#list", ColorUtil.gray(20));
            // A second registration of x, whether by colour or by system colour, fails with
            // AssertionError and keeps gray(10), 0x0a0a0a; x#list counts as a key of its own.
            assertThrows(AssertionError.class, () -> registry.registerColor("x", ColorUtil.gray(30)));
            assertThrows(AssertionError.class, () -> registry.registerSystemColor("x", SWT.COLOR_RED));
            assertEquals(rgb(0x0a0a0a), registry.getColor("x").getRGB());
            assertEquals(rgb(0x141414), registry.getColorFor("x", "list", null).getRGB());
            assertEquals(rgb(0x0a0a0a), registry.getColorFor("x", "tree", null).getRGB());
            assertEquals(rgb(0x0a0a0a), color("x"), "the registry installs itself on the display");
        } finally {
            // Removes the registry from the display, after which x is no longer found.
            ThemeSupport.setColorTheme(display, null);
        }
        assertNull(color("x"));
    }
}

/*
 * Tests Translations with mapping files written to a temporary i18n folder. A class loader that
 * puts that folder ahead of the test classes loads Anchor, and initialize receives that class, so
 * the mapping and its de_DE variant are read through it. Each key joins a type prefix and the
 * English text, so an entry applies only to the matching component type and the same English text.
 * The locale property and the private static locale field are reset afterwards, so later code sees
 * untranslated text.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TranslationsTest {

    /** Loaded from the mapping folder, so that its resources are the mapping files. */
    static class Anchor {
    }

    @TempDir
    Path dir;

    @Test
    void mapsTextsThroughTheMappingFile() throws Exception {
        Files.createDirectories(dir.resolve("i18n"));
        Files.writeString(dir.resolve("i18n/mapping"),
                "# master\nbtn\"Compare\"=Compare\nmni\"Open File\"=Open File\nlbl\"Old text\"=Older text\n");
        Files.writeString(dir.resolve("i18n/mapping.de_DE"),
                "btn\"Compare\"=Vergleichen\nmni\"Open File\"=Datei öffnen\nlbl\"Old text\"=Alter Text\n");
        URL classes = Anchor.class.getProtectionDomain().getCodeSource().getLocation();
        Field locale = Translations.class.getDeclaredField("locale");
        locale.setAccessible(true);
        System.setProperty(Translations.localeProperty, "de_DE");
        // With the platform loader as parent, the test's own loader is bypassed, so Anchor is
        // loaded anew from the classes location by this loader.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL(), classes},
                ClassLoader.getPlatformClassLoader())) {
            Translations.initialize(loader.loadClass(Anchor.class.getName()), "test", LoggerFactory.getLogger("i18n"));

            assertEquals("Vergleichen", Translations.translate("Compare", ComponentType.button, null));
            // A trailing ellipsis is kept, and the text before it uses the "Compare" entry.
            assertEquals("Vergleichen...", Translations.translate("Compare...", ComponentType.button, null));
            // The mnemonic "&" is dropped and the accelerator after the tab is kept unchanged.
            assertEquals("Datei öffnen\tCtrl+O",
                    Translations.translate("&Open File\tCtrl+O", ComponentType.menuItem, null));
            assertEquals("Compare", Translations.translate("Compare", ComponentType.label, null), "other type");
            // The master maps "Old text" to "Older text", so the German entry does not match this
            // English text and the text stays as given.
            assertEquals("Old text", Translations.translate("Old text", ComponentType.label, null),
                    "made for another English text");
            assertEquals("Unknown", Translations.translate("Unknown", ComponentType.label, null));
        } finally {
            System.clearProperty(Translations.localeProperty);
            // Both the property and the cached field are cleared; the check after the block
            // expects English again.
            locale.set(null, null);
        }
        assertEquals("Compare", Translations.translate("Compare", ComponentType.button, null));
    }
}

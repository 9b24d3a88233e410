/*
 * Turns English UI strings into the configured locale's text. It builds a key from the enclosing
 * window's key, the component type code and either an override key or the quoted English text,
 * then looks that key up. initialize must run first: it sets the locale and loads an active
 * mapping (bundled, or a merged development file) plus a master mapping. Until a locale is set,
 * every lookup returns its input unchanged. In debug mode each lookup also records untranslated
 * keys and differing master translations in shared maps, each guarded by its own lock, and hands
 * the writing to a MappingFlusher.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import com.miratra.encoding.io.CharsetWriters;
import com.miratra.encoding.io.FileUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Translates UI strings via {@link MappingKey}-based lookups, with logic for dual-language display, dynamic
 * development remappings, thread-safe accumulation of unknown entries, and debug-time mismatch reporting:
 * <pre><code>
 * Translations.initialize(MyClass.class, "myApp", logger);
 * String translated = Translations.translate("Save", ComponentType.button, shellComposite);
 * </code></pre>
 */
public class Translations {

  public static final String localeProperty = "i18n";
  /**
   * When true and a translation differs from its English source, composeResult shows both texts
   * joined by dualLanguageSeparator.
   */
  private static final boolean dualLanguage = Config.getBoolean("i18n.dualLanguage", false);
  private static final String dualLanguageSeparator = Config.getString("i18n.dualLanguage.separator", "|");
  /**
   * Limit passed to Strings.truncate for the English part of dual-language output; it defaults to
   * 10.
   */
  private static final int dualLanguageEnglishMax = Config.getInt("i18n.dualLanguage.englishMax", 10, 0, Integer.MAX_VALUE);

  private static final boolean collectUnknownOnly = Config.getBoolean("debug.i18n.collectUnknownOnly", false);
  private static final String developmentDir = Config.getString("debug.i18n.development", null);
  private static final String masterDir = Config.getString("debug.i18n.master", null);
  /**
   * Any of the three debug settings switches lookupTranslation to its recording path. This happens
   * even when no development directory is set, in which case initialize loaded the production
   * mappings.
   */
  private static final boolean debugMode = collectUnknownOnly || developmentDir != null || masterDir != null;

  /**
   * Copy of every master key and value, filled by initialize in development mode. MappingFlusher
   * merges it over the unknown entries when writing the combined file.
   */
  static final Map mappings = new HashMap();
  /**
   * Maps each escaped key the master could not translate to its escaped English value. Lock this
   * map before touching it.
   */
  static final Map unknownMappings = new HashMap();
  /**
   * Maps each window key to the values seen for that window's unique component types; only
   * buildLookup uses it.
   */
  private static final Map parentElements = new HashMap();
  /**
   * Maps an escaped key to its escaped master translation whenever that translation differs from
   * the English text. It is guarded by its own lock.
   */
  static final Map mismatchMappings = new HashMap();

  private static Locale defaultLocale;
  /**
   * Stays null when translation is off or the locale's mapping resource is missing; either way,
   * every lookup returns its input unchanged.
   */
  private static Locale locale;

  @Nullable private static Path devMappingFile;
  @Nullable private static Path devMappingPath;
  /**
   * Modification time and size of devMappingPath at the last reload. A change in either makes
   * reloadDevMapping merge again.
   */
  private static long devMappingModified;
  private static long devMappingSize;
  /**
   * These output paths are set only in development mode; while any of them is null, flushMappings
   * does nothing.
   */
  @Nullable static Path mappingFile;
  @Nullable static Path unknownFile;
  @Nullable static Path mismatchFile;

  /**
   * activeMapping supplies the text that is shown. In debug mode, masterMapping decides whether a
   * key counts as known or mismatched.
   */
  private static MappingFile activeMapping = MappingFile.empty();
  private static MappingFile masterMapping = MappingFile.empty();

  private static DeferredTask flusher;

  private static Class resourceClass;
  

  // Lookup lifecycle

  @Nullable
  public static Locale parseLocale(@Nullable String tag) {
    // A null tag or "true" turns translation on only when the JVM default locale is simplified
    // Chinese. "false" turns it off. Any other tag is parsed with underscores read as hyphens, so
    // "de_DE" gives de-DE.
    if (tag == null || "true".equals(tag)) {
      return isChinese(defaultLocale) ? defaultLocale : null;
    } else if ("false".equals(tag)) {
      return null;
    } else {
      return Locale.forLanguageTag(tag.replace("_", "-"));
    }
  }
  
  /**
   * It returns early, leaving translation off, when the locale resolves to null or its bundled
   * mapping is missing. In production it loads the bundled locale file as the active mapping and
   * the bundled master. With a development directory, it keeps an editable copy there, merges that
   * copy into the working file and prepares the output files.
   */
  public static void initialize(@NotNull Class resourceClass, @NotNull String developmentFile, @NotNull Logger appLogger) throws IOException {
    String tag = Config.getString(Translations.localeProperty, null);
    if (tag != null)
      tag = tag.replace("_", "-");

    defaultLocale = Locale.getDefault();
    Translations.resourceClass = resourceClass;
    
    Locale newLocale = parseLocale(tag);
    if (newLocale == null) {
      appLogger.info("Internationalization turned off.");
      return;
    }

    // Opens /i18n/mapping.<language>_<COUNTRY> through resourceClass, for example
    // /i18n/mapping.zh_CN for simplified Chinese.
    InputStream mapping = openMappingStream(newLocale);
    if (mapping == null) {
    	appLogger.error("Missing mapping file '" + newLocale + "'");
      return;
    }
    // locale is set only after the mapping stream is found, so a missing file leaves translation
    // off.
    locale = newLocale;
    appLogger.info("Internationalization set to '" + newLocale.toLanguageTag() + "'");

    // development file set?
    Path development = developmentDir != null ? Paths.get(developmentDir) : null;

    // master file set?
    Path master = masterDir != null ? Paths.get(masterDir) : null;

    String suffix = localeSuffix(locale);
    String file = mappingFileName(locale);
    try (InputStream openMapping = mapping) {
      // Are we in production mode?
      if (development == null) {
        // With no development directory, the bundled locale file becomes the active mapping.
        // Nothing is ever written to disk, because the output paths stay null.
        activeMapping = MappingFile.read(openMapping);

        try (InputStream in = resourceClass.getResourceAsStream("/i18n/mapping")) {
          masterMapping = MappingFile.read(in);
        }

        return;
      }

      // In development mode!!
      Files.createDirectories(development); // ensure that dev directory exists
      devMappingFile = FileUtils.withSuffix(development, file);
      // The editable copy is seeded from the bundled file only when it does not exist yet, so
      // edits made to it survive restarts.
      devMappingPath = development.resolve("mapping_dev." + suffix);
      if (!Files.exists(devMappingPath)) {
        try (OutputStream out = Files.newOutputStream(devMappingPath)) {
          CharsetWriters.copy(openMapping, out);
        }
      }

      // devMappingModified and devMappingSize are not set here, so the first debug lookup runs
      // this merge again through reloadDevMapping.
      MappingFile am = MappingFile.read(devMappingPath);
      MappingFile.mergeInto(devMappingFile, am);
    }

    // Reached only in development mode, because the production branch already returned inside the
    // try.
    activeMapping = MappingFile.read(devMappingFile);

    // Compute rest of variables
    developmentFile = developmentFile.replace(".", "_"); 
    // Dots in developmentFile become underscores. For example, "app.cfg" yields mapping.app_cfg,
    // unknown.app_cfg and mismatch.app_cfg inside the development directory.
    mappingFile = development.resolve("mapping." + developmentFile);
    unknownFile = development.resolve("unknown." + developmentFile);
    mismatchFile = development.resolve("mismatch." + developmentFile);

    // Delete previous output files
    FileUtils.deleteIfExists(mappingFile);
    // Output from an earlier run is removed before this run records anything.
    FileUtils.deleteIfExists(unknownFile);
    FileUtils.deleteIfExists(mismatchFile);

    // The master is read from the configured master path if one is set, otherwise from the bundled
    // /i18n/mapping resource.
    try (InputStream openMaster = master != null ? Files.newInputStream(master) : resourceClass.getResourceAsStream("/i18n/mapping")) {
      if (openMaster == null)
        throw new IOException("Missing master mapping file.");

      masterMapping = MappingFile.read(openMaster);
      // Validation runs only outside a development environment.
      if (!Environment.isDevelopment())
        MappingFile.validate(masterMapping);

      // Copies every master key and its value into mappings, which MappingFlusher later writes
      // together with the unknown entries.
      for (String key : (List<String>) MappingFile.sortedKeys(masterMapping.keys())) {
        MappingKey mappingKey = masterMapping.keyOf(key);
        MappingEntry entry = masterMapping.entryFor(mappingKey);
        mappings.put(key, entry.value());
      }

      // Writing both maps now makes both output files exist from the start of the run.
      MappingFile.write(unknownFile, unknownMappings, null);
      MappingFile.write(mismatchFile, mismatchMappings, null);
    }
  }

  
  // Public translation API
  
  @Nullable
  public static String translate(@Nullable String englishValue, @NotNull ComponentType type, @Nullable Composite component) {
    // A null value passes through as null; translateNonNull has no such check.
    if (englishValue == null)
      return null;

    return translateInWindow(null, englishValue, false, type, component);
  }

  @Nullable
  public static String translateWithDefault(@Nullable String overrideKey, @Nullable String englishValue, @NotNull ComponentType type, @Nullable Composite component) {
    return translateFlagged(overrideKey, englishValue, false, type, component);
  }

  /**
   * Like translateWithDefault(), but the flag decides whether the English value also becomes part of the key
   * when an override key is given.
   */
  @Nullable
  public static String translateFlagged(@Nullable String overrideKey, @Nullable String englishValue, boolean uniqueForSameParent, @NotNull ComponentType type, @Nullable Composite component) {
    if (englishValue == null)
      return null;

    return translateInWindow(overrideKey, englishValue, uniqueForSameParent, type, component);
  }

  @NotNull
  public static String translateNonNull(@NotNull String englishValue, @NotNull ComponentType type, @Nullable Composite component) {
    return translateInWindow(null, englishValue, false, type, component);
  }

  /**
   * Finds the window context for lookupTranslation. It walks up to the enclosing Shell and reads
   * three data entries from it: the window key (used only when it is a String), the list of types
   * that occur once per window, and an ignore marker. With no component or no Shell there is no
   * window key, and unknown strings are still recorded.
   */
  @NotNull
  public static String translateInWindow(@Nullable String overrideKey, @NotNull String englishValue, boolean uniqueForSameParent, @NotNull ComponentType type, @Nullable Composite component) {
    if (locale == null || Strings.isBlank(englishValue))
      return englishValue;

    Shell window = null;
    if (component != null) {
      window = findShell(component);
    }

    Object windowKey = window != null ? window.getData("smartgit.wndKey") : null;
    List uniqueTypes = window != null ? (List) window.getData("smartgit.wndUniqueItems") : null;
    String windowKeyText = windowKey instanceof String ? (String) windowKey : null;
    // Any value stored under the ignore entry turns off both recording and the "*" marker for this
    // window's unknown strings.
    boolean mapValues = window == null || window.getData("smartgit.wndIgnore") == null;

    return lookupTranslation(overrideKey, englishValue, uniqueForSameParent, type, windowKeyText, uniqueTypes, mapValues);
  }

  /**
   * Production path: one lookup of the built key, falling back to the English. Debug path: reload
   * the editable copy if it changed and check the key against the master. Then it updates the
   * mismatch and unknown maps, schedules a flush on any change, and returns the active mapping's
   * text, the untouched input when only collecting, or a "*"-marked English value.
   */
  @NotNull
  public static String lookupTranslation(@Nullable String overrideKey, @NotNull String englishValue, boolean uniqueForSameParent, @NotNull ComponentType type, @Nullable String windowKey, @Nullable List uniqueTypes, boolean mapValues) {
    if (locale == null || Strings.isBlank(englishValue))
      return englishValue;

    // Kept so that collect-only mode can return the caller's string with its shortcut and mnemonic
    // intact.
    String originalValue = englishValue;
    StringBuilder suffix = new StringBuilder();
    // Example for a menu item: "&Save\tCtrl+S" becomes "&Save" here, with suffix "\tCtrl+S", and
    // the next line turns it into "Save". The key therefore never contains the shortcut or the
    // mnemonic.
    englishValue = splitAccelerator(type, englishValue, suffix); // also shortcut
    englishValue = stripAmpersands(type, englishValue); // we remove the mnemonic markers `&`

    LookupResult result = buildLookup(overrideKey, englishValue, type, windowKey, uniqueTypes, true, uniqueForSameParent);

    if (!debugMode) {
        // production mode
        String key = result.key;
        // The master entry is passed along with the key to the active mapping's lookup. A null
        // translation falls back to the English value in composeResult.
        MappingEntry idx = masterMapping.entryFor(key);
        return composeResult(activeMapping.translationFor(key, idx, englishValue), englishValue, suffix);
    }

      // development mode
      reloadDevMapping();

      // Look up the translation in the master mapping
      LookupResult lookup = result;
      MappingEntry idx = masterMapping.entryFor(lookup.key);
      String translation = masterMapping.translationFor(lookup.key, idx, englishValue);
      // For a unique type, the first key carries no English text. Retrying with overrideKeyActive
      // false quotes the English, and the retried key replaces lookup and idx only when the master
      // translates it.
      if (translation == null) {
          // If we cannot translate, then we try again without the unique-item handling
          LookupResult result2 = buildLookup(overrideKey, englishValue, type, windowKey, uniqueTypes, false, uniqueForSameParent);
          MappingEntry idx2 = masterMapping.entryFor(result2.key);
          if (masterMapping.translationFor(result2.key, idx2, englishValue) != null) {
            idx = idx2;
            lookup = result2;
          }
        }

      boolean mappingChanged = false;

      synchronized (mismatchMappings) {
        // Mismatch entries are keyed by the first lookup's escaped key. A key whose master text
        // equals the English, or that the master lacks, is removed from the map again.
        if (translation != null && !translation.equals(englishValue)) {
          if (!Objects.equals(translation, mismatchMappings.put(result.escapedKey, Escaper.escape(translation, false))) ) {
            mappingChanged = true;
          }
        } else {
          if (mismatchMappings.remove(result.escapedKey) != null) {
            mappingChanged = true;
          }
        }
      }

      synchronized (unknownMappings) {
        // Unknown entries are recorded only for windows without the ignore marker. Translated or
        // ignored keys are removed again, so the map reflects the latest lookups.
        if (mapValues && translation == null) {
          masterMapping.entryFor(lookup.key);
          masterMapping.translationFor(lookup.key, idx, englishValue);
          // mappingChanged is set only when the key is new, not when an existing entry is
          // overwritten.
          if (unknownMappings.put(result.escapedKey, Escaper.escape(englishValue, false)) == null) {
            mappingChanged = true;
          }
        } else {
          if (unknownMappings.remove(result.escapedKey) != null) {
            mappingChanged = true;
          }
        }
      }
      // The shown text comes from the active mapping, using the retried key when the retry
      // matched.
      translation = activeMapping.translationFor(lookup.key, idx, englishValue);

      // Writing is handed to the flusher only after both locks are released, and only when
      // something changed.
      if (mappingChanged) {
        flushMappings();
      }

      // whether to collect unknown strings within development mode?
      if (collectUnknownOnly)
        return originalValue;

      // For example, an untranslated button "Save" comes back as "*Save"; in a window with the
      // ignore marker it stays "Save".
      if (translation == null && mapValues) {
        translation = "*" + englishValue; // warn in development mode that string is not translated
      }

      return composeResult(translation, englishValue, suffix);
  }

  
  // Internal helpers
  
  @Nullable
  private static InputStream openMappingStream(@NotNull Locale translationLocale) {
    // The leading slash makes Class.getResourceAsStream resolve the path from the root of the
    // resource path, not relative to that class's package.
    return resourceClass .getResourceAsStream("/i18n/" + mappingFileName(translationLocale));
  }

  @NotNull
  private static String mappingFileName(@NotNull Locale translationLocale) {
    return "mapping." + localeSuffix(translationLocale);
  }

  @NotNull
  private static String localeSuffix(@NotNull Locale translationLocale) {
      // Builds language, underscore, country, for example "zh_CN". A locale without a country
      // gives "de_".
      return translationLocale.getLanguage() + "_" + translationLocale.getCountry();
  }

  @NotNull
  private static String composeResult(@Nullable String translation, @NotNull String englishValue, @NotNull StringBuilder suffix) {
    if (translation == null)
      translation = englishValue;

    String suffixText = suffix.toString();
    // Dual-language output is used only when the text differs from the English. For example,
    // "Save" with translation "Sichern" and separator "|" gives "Save|Sichern" plus the suffix;
    // the English part first passes through Strings.truncate.
    if (dualLanguage && !englishValue.equals(translation))
      return Strings.truncate(englishValue, 0, dualLanguageEnglishMax) + dualLanguageSeparator + translation + suffixText;

    return translation + suffixText;
  }

  /**
   * Moves trailing text that is not translated into suffix and returns the rest. For menus this is
   * the text from the first tab (unless the tab is the first character) and a final
   * Messages.ellipsis, inserted in front so it stays ahead of the shortcut. For buttons it is a
   * final ellipsis; for toolbar tips, the text from the first run of three spaces.
   */
  private static String splitAccelerator(ComponentType type, String value, StringBuilder suffix) {
    if (type == ComponentType.menu || type == ComponentType.menuItem) {
      int idx = value.indexOf("\t");
      if (idx > 0) {
        suffix.append(value.substring(idx));
        value = value.substring(0, idx);
      }

      if (value.endsWith(Messages.ellipsis)) {
        idx = value.length() - Messages.ellipsis.length();
        suffix.insert(0, value.substring(idx));
        value = value.substring(0, idx);
      }
    }

    if (type == ComponentType.button) {
      // Strip the ellipsis of buttons
      if (value.endsWith(Messages.ellipsis)) {
        int idx = value.length() - Messages.ellipsis.length();
        suffix.append(value.substring(idx));
        value = value.substring(0, idx);
      }
    }

    if (type == ComponentType.toolBarTip) {
      int idx = value.indexOf("   ");
      if (idx > 0) {
        suffix.append(value.substring(idx));
        value = value.substring(0, idx);  // drop shortcut
      }
    }

    return value;
  }

  /**
   * Removes every ampersand from menu and menu-item text, rescanning after each removal, so a
   * doubled "&&" loses both characters. Other types keep their ampersands.
   */
  private static String stripAmpersands(ComponentType type, String value) {
    if (type == ComponentType.menu || type == ComponentType.menuItem) {
      int idx = value.indexOf("&");
      while (idx >= 0) {
        value = value.substring(0, idx) + value.substring(idx + 1);
        idx = value.indexOf("&");
      }
    }
    return value;
  }

  /**
   * Builds the raw key used for lookups and an escaped twin used in the recorded maps. The order
   * is window part, dot, type code, then one of three endings: the override key (plus the quoted
   * English when uniqueForSameParent), nothing more for a unique type, or otherwise the quoted
   * English. For example, window key wndMain, a button and "Save" give wndMain.btn"Save".
   */
  @NotNull
  private static LookupResult buildLookup(@Nullable String overrideKey, @NotNull String englishValue, @NotNull ComponentType type, @Nullable String windowKey, @Nullable List uniqueTypes, boolean overrideKeyActive, boolean uniqueForSameParent) {
    StringBuilder key = new StringBuilder();
    StringBuilder escapedKey = new StringBuilder();

    String windowPart = null;
    String escapedWindowPart = null;
    if (windowKey != null) {
      // A window key ending in a quote is split at its first quote, and only the text between that
      // quote and the final one is escaped. For example, wnd"Find" keeps wnd and escapes Find.
      if (windowKey.endsWith("\"")) {
        int idx = windowKey.indexOf("\"");
        String value = windowKey.substring(idx + 1, windowKey.length() - 1);
        windowPart = windowKey.substring(0, idx) + "\"" + value + "\"";
        escapedWindowPart = windowKey.substring(0, idx) + "\"" + Escaper.escape(value, true) + "\"";
      } else {
        // Any other window key is used as is; the assertion requires that MappingKey.of gives back
        // the same text.
        Assertions.assertTrue(MappingKey.of(windowKey).text().equals(windowKey));
        escapedWindowPart = windowKey;
        windowPart = windowKey;
      }
    }

    if (windowPart != null) {
      appendPair(windowPart, escapedWindowPart, key, escapedKey);
      appendPair(".", ".", key, escapedKey);
    }

    // Control type
    appendPair(type.shortCode, type.shortCode, key, escapedKey);

    if (overrideKey != null) {
      // The override key passes through Strings.normalize, and the same unescaped text goes into
      // both keys.
      appendPair(Strings.normalize(overrideKey), Strings.normalize(overrideKey), key, escapedKey);
      if (uniqueForSameParent)
        appendQuoted(englishValue, key, escapedKey);
    } else if (overrideKeyActive && windowPart != null && uniqueTypes != null && uniqueTypes.contains(type)) {
      // The first English value seen for this window and type is remembered. The key then omits
      // the English, so every element of that type in the window shares one key.
      ElementValues defaultValues = (ElementValues) parentElements.computeIfAbsent(windowKey, k -> new ElementValues());
      String existing = (String) defaultValues.valuesByType.computeIfAbsent(type, t -> englishValue);
      if (!englishValue.equals(existing)) {
        // A second, different value is only logged in a non-strict development environment while
        // mappingFile is unset. Otherwise an IllegalValueException carries the key and both
        // values.
        if (Environment.isDevelopment() && !Environment.strictMode && mappingFile == null) {
          logger().error("Parent with two elements for which there should be only a single, unique one: " + key.toString());
        } else {
          throw new IllegalValueException(key.toString() + "\n\n" + englishValue + "\n\n" + existing);
        }
      }
    } else {
      appendQuoted(englishValue, key, escapedKey);
    }

    return new LookupResult(key.toString(), escapedKey.toString());
  }

  /**
   * Wraps the English in quotes; only the escaped key receives the escaped text.
   */
  private static void appendQuoted(@NotNull String englishValue, StringBuilder key, StringBuilder escapedKey) {
    appendPair("\"", "\"", key, escapedKey);
    appendPair(englishValue, Escaper.escape(englishValue, true), key, escapedKey);
    appendPair("\"", "\"", key, escapedKey);
  }

  private static void appendPair(String rawValue, String escapedValue, StringBuilder key, StringBuilder escapedKey) {
    key.append(rawValue);
    escapedKey.append(escapedValue);
  }

  /**
   * Walks the parent chain up to the first Shell and returns null when there is none.
   */
  @Nullable
  private static Shell findShell(Composite component) {
    Composite current = component;
    while (current != null) {
      if (current instanceof Shell)
        return (Shell) current;
      current = current.getParent();
    }
    return null;
  }

  private static void flushMappings() {
    // Without a development directory these paths are null, so nothing is written.
    if (unknownFile == null || mappingFile == null || mismatchFile == null)
      return;

    // The flusher is created on the first change, with arguments 1000 and false, and reused after
    // that.
    if (flusher == null)
      flusher = new MappingFlusher(1000, false);

    flusher.trigger();
  }

  /**
   * When the editable copy's modification time or size has changed since the last check, merges it
   * into devMappingFile again and reloads the active mapping.
   */
  private static void reloadDevMapping() {
    if (devMappingFile == null || devMappingPath == null)
      return;
    if (FileUtils.lastModified(devMappingPath) == devMappingModified && FileUtils.size(devMappingPath) == devMappingSize)
      return;

    try {
      // The new stamp is stored before reading, so a file that fails to read is not retried until
      // it changes again.
      devMappingSize = FileUtils.size(devMappingPath);
      devMappingModified = FileUtils.lastModified(devMappingPath);

      MappingFile am = MappingFile.read(devMappingPath);
      MappingFile.mergeInto(devMappingFile, am);
      activeMapping = MappingFile.read(devMappingFile);
    } catch (IOException e) {
      // On a read failure, the active mapping is replaced by an empty one and the error is logged.
      activeMapping = MappingFile.empty();
      logger().error(e.getMessage(), e);
    }
  }

  static Logger logger() {
    // Fetches the logger named "i18n" from LoggerFactory on each call.
    return LoggerFactory.getLogger("i18n");
  }

  private static boolean isChinese(@Nullable Locale candidate) {
    // Matches zh-CN only, so other Chinese locales do not turn translation on by default.
    return candidate != null && Locale.SIMPLIFIED_CHINESE.equals(candidate);
  }
}

/*
 * Defines a fixed set of five word-splitting modes, each with a storage key and a display label.
 * The constructor is private, so only these constants exist and the code compares them by
 * identity. createSplitter turns a mode into its splitter. savePreference and loadPreference store
 * a mode by its key in a ConfigSection and restore it from there.
 */
package nortania;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class IdentifierStyle implements Labeled {

  public static final IdentifierStyle characterMode = new IdentifierStyle("character", "Character-based");
  public static final IdentifierStyle alphanumericMode = new IdentifierStyle("alphanumeric", "Alphanumeric words");
  public static final IdentifierStyle javaMode = new IdentifierStyle("java", "Java identifiers");
  public static final IdentifierStyle cppMode = new IdentifierStyle("cpp", "C identifiers");
  public static final IdentifierStyle offMode = new IdentifierStyle("off", "Off");

  private final String key;
  private final String label;

  /**
   * A new list is built on each call. loadPreference can only return modes found in this list, so
   * a mode left out here can never be loaded.
   */
  private static List allModes() {
    final List result = new ArrayList();
    result.add(characterMode);
    result.add(alphanumericMode);
    result.add(javaMode);
    result.add(cppMode);
    result.add(offMode);
    return result;
  }

  private IdentifierStyle(final String key, final String label) {
    this.key = key;
    this.label = label;
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public String toString() {
    return label;
  }

  @Nullable
  public Splitter createSplitter() {
    // Java identifiers allow both dollar sign and underscore, while C identifiers allow only
    // underscore; offMode reaches the final null.
    if (this == characterMode)
      return new CharacterSplitter();

    if (this == alphanumericMode)
      return new AlphanumericSplitter();

    if (this == javaMode)
      return new SymbolSplitter("$_");

    if (this == cppMode)
      return new SymbolSplitter("_");

    return null;
  }

  public static void savePreference(final String propertyName,
                                    final IdentifierStyle identifierStyle,
                                    final ConfigSection section) {
    section.putString(propertyName, identifierStyle.key);
  }

  @Nullable
  public static IdentifierStyle loadPreference(final String propertyName,
                                               final IdentifierStyle defaultValue,
                                               final ConfigSection section) {
    // The default's key is passed as the fallback string. A stored key that matches no mode, such
    // as "pascal", also returns defaultValue.
    final String preference = section.getString(propertyName, defaultValue != null ? defaultValue.key : null);

    if (preference == null)
      return defaultValue;

    for (final Iterator iterator = allModes().iterator(); iterator.hasNext();) {
      IdentifierStyle style = (IdentifierStyle)iterator.next();
      if (style.key.equals(preference))
        return style;
    }

    return defaultValue;
  }

}

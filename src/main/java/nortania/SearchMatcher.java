/*
 * Finds a pattern in text, optionally ignoring case by lowercasing both sides in the root locale,
 * and optionally only as a whole word. The pattern is normalized once in the constructor and the
 * searched text on every call.
 */
package nortania;

import java.util.Locale;

public final class SearchMatcher {
  private final boolean ignoreCase;
  private final String pattern;
  private final boolean wholeWord;

  public SearchMatcher(String text, boolean ignoreCase, boolean wholeWord) {
    this.ignoreCase = ignoreCase;
    pattern = normalize(text);
    this.wholeWord = wholeWord;
  }

  public boolean contains(String text) {
    return indexOf(0, text) >= 0;
  }

  public int indexOf(int offset, String text) {
    text = normalize(text);
    if (!wholeWord) {
      return text.indexOf(pattern, offset);
    }

    // Whole-word mode: a match only counts if it is not adjacent to word characters.
    int index;
    // After a rejected hit, the search resumes one position past it. For pattern "cat" in "concat
    // cat", the hit at 3 is rejected when 'n' is a word character, and the hit at 7 is returned.
    for (int i = offset; i <= text.length() - pattern.length(); i = index + 1) {
      index = text.indexOf(pattern, i);
      if (index < 0) {
        break;
      }

      if ((index == 0 || !CharClasses.isWordChar(text.charAt(index - 1)))
          && (index + pattern.length() >= text.length() || !CharClasses.isWordChar(text.charAt(index + pattern.length())))) {
        return index;
      }
    }

    return -1;
  }

  private String normalize(String text) {
    return ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
  }
}

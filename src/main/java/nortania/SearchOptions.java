/*
 * Mutable search settings: the file-pattern and content-pattern histories, plus the case-sensitive
 * and whole-word flags.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

public final class SearchOptions {

    final List filePatterns = new ArrayList();
    final List contentPatterns = new ArrayList();
    boolean caseSensitive;
    boolean wholeWordsOnly;
}

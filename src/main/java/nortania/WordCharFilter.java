/*
 * Word-character filter that delegates each character to CharClasses.isWordChar.
 */
package nortania;

class WordCharFilter extends CharFilter {
    @Override
    protected boolean isWordChar(final char ch) {
        return CharClasses.isWordChar(ch);
    }
}

package nortania;

/**
 * Character classes used by word selection and whole-word search.
 */
public final class CharClasses {
    private CharClasses() {
    }

    /**
     * Returns whether the character belongs to a word: letters, digits and the underscore.
     */
    public static boolean isWordChar(char ch) {
        return Character.isLetterOrDigit(ch) || ch == '_';
    }
}

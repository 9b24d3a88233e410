package nortania;

/**
 * The type of button.
 */
public enum ButtonType {
    /**
     * Each type selects its own control group in DialogButtonBuilder; the layout strategy decides
     * where the group sits.
     */
    AFFIRMATION, AFFIRMATION_DANGEROUS, CANCEL, OTHER
}

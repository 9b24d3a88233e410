package nortania;

/**
 * The help of dialogs and pages (their "help" link).
 */
public interface HelpRegistry {
}

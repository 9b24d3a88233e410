package nortania;

/**
 * The application that hosts actions: their menus and labels.
 */
public interface ActionHost {
}

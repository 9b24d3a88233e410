package nortania;

/**
 * Key of the path popup menu of the File Manager.
 */
public final class PathMenuKeys {

    public static final ActionKey PATH_MENU = ActionKey.of("pathMenu");

    private PathMenuKeys() {
    }
}

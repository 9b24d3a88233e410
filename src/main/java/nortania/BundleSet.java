package nortania;

/**
 * The bundles the settings provide: the sources of the sync actions, menus
 * and resources.
 */
public final class BundleSet {
}

package nortania;

/**
 * The executor the File Manager runs its background work on.
 */
public interface FileInfo extends ProcessSettings {
}

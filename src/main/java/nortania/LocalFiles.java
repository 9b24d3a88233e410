package nortania;

/**
 * The settings of the local file handling that the File Manager's services hand out ({@link AppServices#getLocalFiles()}).
 */
public interface LocalFiles {
}

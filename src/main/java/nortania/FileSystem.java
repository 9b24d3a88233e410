package nortania;

/**
 * The settings of the file system access that the File Manager's services hand out ({@link AppServices#getFileSystem()}).
 */
public interface FileSystem {
}

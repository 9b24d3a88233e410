/*
 * Base for popup rows that stand for a filesystem path, which is obtained through RecentPaths.
 */
package nortania;

import java.nio.file.Path;

abstract class PathItem2 extends MenuItem2 {

    abstract public Path getPath(RecentPaths rp);

}

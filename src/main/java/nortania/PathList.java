/*
 * Holder for a single mutable raw list, which callers fill and read directly through items.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

public final class PathList {

    protected final List items = new ArrayList();
    
}

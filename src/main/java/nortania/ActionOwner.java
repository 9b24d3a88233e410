package nortania;

import java.util.HashMap;
import java.util.Map;

/**
 * An owner of actions, which caches what they compute.
 */
public class ActionOwner {

    /**
     * The cached values; an ActionDelegate clears it.
     */
    final Map cache = new HashMap();
}

/*
 * For one window, maps each unique component type to the first English value seen for it.
 */
package nortania;

import java.util.HashMap;
import java.util.Map;

class ElementValues
{
  final Map valuesByType = new HashMap();
}
